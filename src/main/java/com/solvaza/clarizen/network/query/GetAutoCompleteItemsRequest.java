/*
 * Describes the "getautocompleteitems" call, whose many public fields callers fill in after
 * construction. getCacheKey produces a key only for a plain first-page lookup with nothing already
 * selected, and returns null in every other case. onResponse converts both entity lists in the
 * reply and hands them to the Listener together with the paging data and the cached-response flag.
 */
package com.solvaza.clarizen.network.query;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.query.GetAutoCompleteItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GetAutoCompleteItemsRequest extends PrivateApiRequest {
    public String typeName;
    public String queryName;
    public String relation;
    public String searchFilter;
    public String sourceId;
    public List<String> existingIds;
    public List<String> allowedLeafClasses;
    public boolean excludeExisting;
    public Paging paging;

    public GetAutoCompleteItemsRequest(Listener listener) {
        super(listener);
    }

    @Override
    public Type responseType() {
        return GetAutoCompleteItemsResponseData.class;
    }

    @Override
    public String getCacheKey() {
        // paging must be set before this runs, or the dereference throws. StringUtils.isEmpty is
        // true for both null and "", so a blank search filter or source ID still allows a key.
        if (paging.from == 0 && StringUtils.isEmpty(searchFilter) && StringUtils.isEmpty(sourceId)) {
            // A null list and an empty list are treated alike; any existing ID means no key.
            if (existingIds == null || existingIds.size() == 0) {
                // For example, typeName "Project" with queryName "Mine" gives
                // "getautocompleteitems-Project-Mine"; with a null queryName it gives
                // "getautocompleteitems-Project".
                String key = messageType() + '-' + typeName;
                if (queryName != null) key += '-' + queryName;
                return key;
            }
        }
        // Reached for any later page, any search or source, or any existing IDs.
        return null;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        // The converted lists come from r.convertEntities, and paging is taken from the reply, not
        // from this request.
        GetAutoCompleteItemsResponseData r = (GetAutoCompleteItemsResponseData)response;
        ((Listener)listener).getAutoCompleteItemsRequestSuccess(this, r.convertEntities(r.entities), r.convertEntities(r.assignedEntities), r.paging, isCachedResponse);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).getAutoCompleteItemsRequestError(this, error);
    }

    @Override
    public String messageType() {
        return "getautocompleteitems";
    }

    public interface Listener extends BaseRequestListener {
        void getAutoCompleteItemsRequestSuccess(GetAutoCompleteItemsRequest request, List<GenericEntity> entities, List<GenericEntity> assignedEntities, Paging paging, boolean isCachedResponse);
        void getAutoCompleteItemsRequestError(GetAutoCompleteItemsRequest request, ResponseError error);
    }
}
