/*
 * Loads a fixed list of named system settings in one bulk request and keeps the results in a
 * name-to-value map for later typed lookups. loadSettings stores the listener and sends a
 * BulkExecuteRequest holding one SystemSettingsRequest. The bulk callbacks then fill the map and
 * report to that listener. Values are matched to names by position: the i-th returned value is
 * stored under the i-th requested name. loadSettings must run before any callback, because both
 * callbacks use the stored listener.
 */
package com.solvaza.clarizen.data.userInfo;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.userInfo.SystemSettingsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemSettings implements BulkExecuteRequest.Listener
{
    public interface SystemSettingsListener
    {
        void systemSettingsDidFinishLoad();
        void systemSettingLoadWithError(ResponseError error);
    }

    /**
     * Numeric codes the Enable Likes setting can carry. Only ALLOW's 1.0 turns likes on in
     * isLikesEnabled.
     */
    public enum LikesSettings
    {
        DONT_ALLOW(0.0),
        ALLOW(1.0),
        ALLOW_ON_POST_ONLY(2.0);
        LikesSettings(double value)
        {
            this.value=value;
        }
        private final double value;

        public double getValue()
        {
            return value;
        }
    }
    /**
     * Maps each setting name to its raw returned value. It stays empty until a successful load.
     */
    private Map<String,Object> values = new HashMap<String, Object>();
    private SystemSettingsListener listener;
    
    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * result, not here.
     */
    public <T> T valueAs(String key)
    {
        return (T)values.get(key);
    }

    /**
     * A missing or null setting reads as false, and a non-Boolean value throws ClassCastException.
     */
    public boolean valueAsBoolean(String key)
    {
        Object o = valueAs(key);
        if(o==null)
            return false;
        return ((boolean)o);
    }

    public boolean isLikesEnabled()
    {
        // this setting may come as a number instead of a boolean; only the "allow" option enables likes
        Object o = values.get("Enable Likes");
        // For example, 1.0 gives true, while 0.0 or 2.0 give false, so likes allowed on posts only
        // count as disabled here.
        if(o instanceof Double)
        {
            return (((Double)o)).equals(LikesSettings.ALLOW.getValue());
        }
        return valueAsBoolean("Enable Likes");
    }

    public void loadSettings(SystemSettingsListener listener)
    {
        this.listener = listener;
        // The name list is stored in the request, and the success callback reads the same list
        // back to key the values.
        final SystemSettingsRequest request = new SystemSettingsRequest(null, defaultSettings());
        BulkExecuteRequest req = new BulkExecuteRequest(this, new ArrayList<BaseRequest>(){{add(request);}}, false);
        APP.dataAccess().retrieve(req);
    }


    private List<String> defaultSettings()
    {

        return new ArrayList<String>()
        {{
                add("Allow users to report time on existing unassigned work");
                add("Allow time and expense users to add reportable tasks");
                add("Show effort related time in Hours");
                add("Enable approvals of expense sheets");
                add("Approvals Flow");
                add("Enable Likes");
                add("Mobile login");
                add("Save Mobile Cache");
                add("Allowed to use third party service to view document");
        }};
    }

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> bulkResponseItems, boolean fromCache)
    {
        // Only the first response item is read, which matches the single request loadSettings
        // sends.
        BulkResponseItem bulkResponseItem =  bulkResponseItems.get(0);
        // A failed item leaves the map unchanged, yet the listener below is still told that
        // loading finished.
        if(bulkResponseItem.success)
        {
            // Names come from the request object, so keys follow the order they were sent in. For
            // example, a second returned value of true is stored as "Allow time and expense users
            // to add reportable tasks" mapped to true.
            List<String> settings = ((SystemSettingsRequest)request.requests.get(0).requestWrapper.getRequest()).getSettings();
            SystemSettingsResponseData body = (SystemSettingsResponseData)bulkResponseItem.body;
            int length = settings.size();
            // The loop runs over the count of names, so body.values must hold at least as many
            // entries.
            for(int i=0; i<length; i++)
            {
                values.put(settings.get(i), body.values.get(i));
            }
        }

        // A repeat delivery (the network refresh after cached values were delivered) stores the new
        // values but does not notify the listener again.
        if(!fromCache)
        {
            listener.systemSettingsDidFinishLoad();
        }
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError responseError)
    {
        // The map is left as it was, and the listener learns of the error through its separate
        // error method.
        listener.systemSettingLoadWithError(responseError);
    }
}
