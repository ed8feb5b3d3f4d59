/*
 * Fetches user information through the private API and passes the typed UserInfoResponseData, with
 * the cache flag, to a UserInfoRequestListener. Errors go to the same listener.
 */
package com.solvaza.clarizen.network.userInfo;

import com.solvaza.clarizen.data.userInfo.UserInfoResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class UserInfoRequest extends PrivateApiRequest {

    public UserInfoRequest(UserInfoRequestListener _listener) {
        super(_listener);
    }

    @Override
    public String messageType() {
        return "userinfo";
    }

    @Override
    public Type responseType() {
        return UserInfoResponseData.class;
    }

    /**
     * A fixed key, so every instance maps to the same cached entry.
     */
    @Override
    public String getCacheKey() {
        return "userinfo";
    }


    /**
     * The response cast matches the class returned by responseType().
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((UserInfoRequestListener) listener).userInfoRequestSuccess(this, (UserInfoResponseData) response, isFromCache);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((UserInfoRequestListener) listener).userInfoRequestError(this, error);
    }


    public interface UserInfoRequestListener extends BaseRequestListener {
        void userInfoRequestSuccess(UserInfoRequest request, UserInfoResponseData response, boolean isFromCache);

        void userInfoRequestError(UserInfoRequest request, ResponseError error);
    }
}
