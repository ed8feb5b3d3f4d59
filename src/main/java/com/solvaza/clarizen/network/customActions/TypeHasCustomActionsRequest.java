/*
 * Asks whether an entity type has custom actions, for the typeName given to the constructor. The
 * reply is parsed as TypeHasCustomActionsData and passed to typeHasCustomActionsRequestSuccess,
 * and errors go to typeHasCustomActionsRequestError. isPrivate returns true.
 */
package com.solvaza.clarizen.network.customActions;

import com.solvaza.clarizen.data.customActions.TypeHasCustomActionsData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class TypeHasCustomActionsRequest extends BaseRequest {

    public interface TypeHasCustomActionsListener extends BaseRequestListener{
        void typeHasCustomActionsRequestSuccess(TypeHasCustomActionsRequest request, TypeHasCustomActionsData data);
        void typeHasCustomActionsRequestError(TypeHasCustomActionsRequest request, ResponseError error);
    }

    public String typeName;

    public TypeHasCustomActionsRequest(TypeHasCustomActionsListener listener, String typeName) {
        super(listener);

        this.listener = listener;
        this.typeName = typeName;
    }

    @Override
    public Type responseType() {
        return TypeHasCustomActionsData.class;
    }

    /**
     * The fromCache flag is not passed on to the listener.
     */
    @Override
    public void onResponse(Object response, boolean fromCache) {
        TypeHasCustomActionsData data = (TypeHasCustomActionsData)response;
        ((TypeHasCustomActionsListener)listener).typeHasCustomActionsRequestSuccess(this, data);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((TypeHasCustomActionsListener)listener).typeHasCustomActionsRequestError(this, error);
    }

    @Override
    public boolean isPrivate(){
        return true;
    }

    @Override
    public String messageType() {
        return "typehascustomactions";
    }
}
