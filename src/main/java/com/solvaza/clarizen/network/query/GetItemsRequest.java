/*
 * Describes the "getitems" query. Public fields hold the type, query, search text, view, user,
 * filters, sorting, time range and paging. The constructor asks the overridable
 * needObjectPermission whether to preset permissions to "Object". getCacheKey builds a key from a
 * subset of those fields for an unsearched first page. onResponse passes the reply on uncast, so
 * subclasses that only change responseType still reach getItemsRequestSuccess.
 */
package com.solvaza.clarizen.network.query;

import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.TimeFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileSortInfo;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GetItemsRequest extends PrivateApiRequest {
    public String typeName;
    public String queryName;
    public String searchFilter;
    public String viewId;
    public String userId;
    public String permissions;
    public List<MobileFieldFilter> filters;
    public List<MobileSortInfo> sorting;
    public TimeFilter timeFilter;
    public Paging paging;

    public GetItemsRequest(Listener listener) {
        super(listener);
        // This overridable method runs during construction, before any subclass's own field
        // initialisers, so overrides must not depend on subclass state; GetTimesheetRequest
        // returns a constant.
        if (needObjectPermission()) {
            permissions = "Object";
        }
    }

    @Override
    public Type responseType() {
        return GetItemsResponseData.class;
    }

    /**
     * The default is true, which gives every instance permissions "Object" unless a subclass
     * returns false.
     */
    protected boolean needObjectPermission() {
        return true;
    }

    @Override
    public String getCacheKey() {
        // paging must be non-null here. A key is built only for page zero with an empty or null
        // search filter.
        if (paging.from == 0 && StringUtils.isEmpty(searchFilter)) {
            // viewId, permissions, filters and sorting do not enter the key; for example, typeName
            // "Task", queryName "Open", a null userId and a time filter give "getitems-Task-Open-"
            // followed by fromDate, a dash and toDate.
            String key = messageType() + '-' + typeName;
            if (queryName != null) key += '-' + queryName;
            if (userId != null) key += '-' + userId;
            if (timeFilter != null) key += "-" + timeFilter.fromDate + "-" + timeFilter.toDate;
            return key;
        }
        return null;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).getItemsRequestSuccess(this,response, isCachedResponse);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).getItemsRequestError(this, error);
    }

    @Override
    public String messageType() {
        return "getitems";
    }

    public interface Listener extends BaseRequestListener {
        void getItemsRequestSuccess(GetItemsRequest request, Object response, boolean isCachedResponse);
        void getItemsRequestError(GetItemsRequest request, ResponseError error);
    }
}
