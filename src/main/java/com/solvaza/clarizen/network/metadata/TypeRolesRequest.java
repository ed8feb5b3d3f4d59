/*
 * Builds the "typeroles" request for a type name and a hasTeamPanel flag, and hands the outcome to
 * a Listener. It defines no cache key of its own.
 */
package com.solvaza.clarizen.network.metadata;

import com.solvaza.clarizen.data.metadata.typeRoles.TypeRolesResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class TypeRolesRequest extends PrivateApiRequest {
    public String typeName;
    public boolean hasTeamPanel;

    /**
     * Both values are public, so callers can read or change them after construction; a null
     * typeName is not rejected here.
     */
    public TypeRolesRequest(Listener listener, String typeName, boolean hasTeamPanel) {
        super(listener);
        this.typeName = typeName;
        this.hasTeamPanel = hasTeamPanel;
    }

    @Override
    public Type responseType() {
        return TypeRolesResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).typeRolesRequestSuccess(this, (TypeRolesResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).typeRolesRequestError(this, error);
    }

    @Override
    public String messageType() {
        return "typeroles";
    }

    public interface Listener extends BaseRequestListener {
        void typeRolesRequestSuccess(TypeRolesRequest request, TypeRolesResponseData responseData);
        void typeRolesRequestError(TypeRolesRequest request, ResponseError error);
    }
}
