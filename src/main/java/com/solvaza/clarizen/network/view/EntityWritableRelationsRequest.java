/*
 * Sends an entitywritablerelations message for an entity id and a view id through the private API.
 * It hands the EntityWritableRelationsResponseData or the error to its Listener.
 */
package com.solvaza.clarizen.network.view;

import com.solvaza.clarizen.data.view.EntityWritableRelationsResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class EntityWritableRelationsRequest extends PrivateApiRequest {
    /**
     * Both ids are package-private and fixed at construction, so a listener outside the package
     * cannot read them from the request it receives.
     */
    String entityId;
    String viewId;

    public EntityWritableRelationsRequest(Listener _listener, String _entityId, String _viewId) {
        super(_listener);
        entityId = _entityId;
        viewId = _viewId;
    }

    @Override
    public String messageType() {
        return "entitywritablerelations";
    }

    @Override
    public Type responseType() {
        return EntityWritableRelationsResponseData.class;
    }

    /**
     * The cast relies on responseType(), and isFromCache is not passed on.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((Listener) listener).entityWritableRelationsRequestSuccess(this, (EntityWritableRelationsResponseData) response);

    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener) listener).entityWritableRelationsRequestError(this, error);
    }

    public interface Listener extends BaseRequestListener {
        void entityWritableRelationsRequestSuccess(EntityWritableRelationsRequest request, EntityWritableRelationsResponseData response);

        void entityWritableRelationsRequestError(EntityWritableRelationsRequest request, ResponseError error);
    }
}
