/*
 * Asks whether a named type offers an add action. It posts typeName as JSON to
 * "private/mobile/typehasaddaction", decodes the answer into TypeHasAddActionData, and reports
 * that answer or the error to the listener.
 */
package com.solvaza.clarizen.network.actions;

import com.solvaza.clarizen.data.actions.TypeHasAddActionData;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class TypeHasAddActionRequest extends BaseRequest {

    public interface TypeHasAddActionListener extends BaseRequestListener {
        public void typeHasAddActionsRequestSuccess(TypeHasAddActionRequest request, TypeHasAddActionData data);
        public void typeHasAddActionsRequestError(TypeHasAddActionRequest request, ResponseError error);
    }

    /**
     * This is the only request field, and Gson sends it as the body's typeName property.
     */
    public String typeName;

    public TypeHasAddActionRequest (TypeHasAddActionListener listener , String typeName) {
        super(listener);
        this.listener = listener;
        this.typeName = typeName;
    }

    //region Base request
    @Override
    public boolean isPrivate() {
        return true;
    }

    @Override
    public String messageType() {
        return "typehasaddaction";
    }

    @Override
    public Type responseType() {
        return TypeHasAddActionData.class;
    }

    /**
     * The cached flag is dropped, so the listener cannot tell a cached answer from a fresh one.
     */
    @Override
    public void onResponse(Object response, boolean cached) {
        ((TypeHasAddActionListener)this.listener).typeHasAddActionsRequestSuccess(this , (TypeHasAddActionData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((TypeHasAddActionListener)this.listener).typeHasAddActionsRequestError(this , error);
    }
    //endregion
}
