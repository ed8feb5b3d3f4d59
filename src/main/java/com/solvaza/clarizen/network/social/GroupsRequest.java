/*
 * Requests groups from the data service and passes the raw GetItemsResponseData to a
 * GroupsRequestListener. It is built directly on BaseRequest rather than BaseFeedRequest. It
 * overrides onError for failures, whereas the other requests here override onErrorResponse.
 */
package com.solvaza.clarizen.network.social;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.query.GetItemsResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GroupsRequest extends BaseRequest {

    /**
     * Fixed default paging of (0, 1000); callers can replace the public field before the request
     * goes out.
     */
    public Paging paging = new Paging(0, 1000);
    public List<String> fields = new ArrayList<>();

    public GroupsRequest(GroupsRequestListener _listener) {
        super(_listener);

        // Asks only for the field that the loaded metadata names as the Group type's display
        // field, so metadata must be available when the request is constructed.
        fields.add(APP.metadata().getTypeDisplayField("Group"));
    }

    @Override
    public String service() {
        return "data";
    }

    @Override
    public String messageType() {
        return "groupsquery";
    }

    @Override
    public Type responseType() {
        return GetItemsResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((GroupsRequestListener) listener).groupsRequestSuccess(this, (GetItemsResponseData) response);

    }

    @Override
    public void onError(ResponseError error) {
        ((GroupsRequestListener) listener).groupsRequestFailed(this, error);
    }

    public interface GroupsRequestListener extends BaseRequestListener {
        public void groupsRequestSuccess(GroupsRequest request, GetItemsResponseData response);

        public void groupsRequestFailed(GroupsRequest request, ResponseError error);
    }
}
