/*
 * Describes the private "home" call and forwards its HomeData reply or error to a
 * HomeRequestListener.
 */
package com.solvaza.clarizen.network.query;

import com.solvaza.clarizen.data.query.HomeData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class HomeRequest extends BaseRequest {

    public HomeRequest(HomeRequestListener listener) {
        super(listener);
    }

    @Override
    public Type responseType() {
        return HomeData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((HomeRequestListener)listener).homeRequestSuccess(this,(HomeData)response);
    }

    /**
     * Failures are handled by overriding onError, unlike the onErrorResponse override used by the
     * other requests here, and reach the listener as homeRequestFail.
     */
    @Override
    public void onError(ResponseError error) {
        ((HomeRequestListener)listener).homeRequestFail(this, error);
    }

    @Override
    public boolean isPrivate() {
        return true;
    }

    @Override
    public String messageType() {
        return "home";
    }

    public interface HomeRequestListener extends BaseRequestListener {
        void homeRequestSuccess(HomeRequest request, HomeData response);
        void homeRequestFail(HomeRequest request, ResponseError error);
    }
}
