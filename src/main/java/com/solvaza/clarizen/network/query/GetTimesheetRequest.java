/*
 * Narrows GetItemsRequest to the "gettimesheets" call, reading replies as GetTimesheetData. It
 * turns off the preset "Object" permission and produces no cache key.
 */
package com.solvaza.clarizen.network.query;

import com.solvaza.clarizen.data.query.GetTimesheetData;

import java.lang.reflect.Type;

public class GetTimesheetRequest extends GetItemsRequest {

    /**
     * It extends GetItemsRequest.Listener, so it also receives the inherited getItemsRequestError
     * callback.
     */
    public interface GetTimesheetRequestListener extends GetItemsRequest.Listener {
        void getTimesheetRequestSuccess(GetTimesheetRequest request, GetTimesheetData responseData);
    }

    /**
     * The constructor accepts the wider listener type, but onResponse casts to
     * GetTimesheetRequestListener, so the listener passed in must implement that interface.
     */
    public GetTimesheetRequest(GetItemsRequest.Listener listener) {
        super(listener);
    }

    @Override
    public Type responseType() {
        return GetTimesheetData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((GetTimesheetRequestListener) listener).getTimesheetRequestSuccess(this, (GetTimesheetData)response);
    }

    @Override
    public String getCacheKey() {
        // Unlike the parent, no key is built even for a first page.
        return null;
    }

    @Override
    protected boolean needObjectPermission() {
        // The parent constructor calls this, so returning false leaves permissions null.
        return false;
    }

    @Override
    public String messageType() {
        return "gettimesheets";
    }
}
