/*
 * Reads the values of named system settings from the metadata service. The requested names go into
 * the query string as a comma-separated list. The response is parsed as SystemSettingsResponseData
 * and delivered, with the cache flag, to its Listener. getSettings lets the listener see which
 * names were asked for.
 */
package com.solvaza.clarizen.network.userInfo;

import com.solvaza.clarizen.data.userInfo.SystemSettingsResponseData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;
import com.google.common.base.Joiner;

import java.lang.reflect.Type;
import java.util.List;

public class SystemSettingsRequest extends BaseRequest {

    /**
     * Kept by reference, not copied, so changes the caller makes to the list before the URL is
     * built show up in the query.
     */
    List<String> settings;

    public SystemSettingsRequest(Listener _listener, List<String> _settings) {
        super(_listener);
        settings = _settings;
    }

    @Override
    public String messageType() {
        return "getsystemsettingsvalues";
    }

    @Override
    public String service() {
        return "metadata";
    }

    @Override
    public String getUrlParams() {


        // Example: settings [A, B] yields Settings=A,B, and an empty list yields Settings= with
        // nothing after it. Guava's Joiner throws NullPointerException for a null list or a null
        // element.
        return "Settings=" + Joiner.on(",").join(settings);
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public Type responseType() {
        return SystemSettingsResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).systemSettingsRequestSuccess(this, (SystemSettingsResponseData) response, isFromCache);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).systemSettingsRequestError(this, error);
    }

    @Override
    public String getCacheKey() {
        // The key ignores the requested names, so requests for different settings share one cache
        // entry.
        return "systemsettings";
    }

    public List<String> getSettings() {
        return settings;
    }

    public interface Listener extends BaseRequestListener {
        void systemSettingsRequestSuccess(SystemSettingsRequest request, SystemSettingsResponseData response, boolean isFromCache);

        void systemSettingsRequestError(SystemSettingsRequest request, ResponseError error);
    }
}
