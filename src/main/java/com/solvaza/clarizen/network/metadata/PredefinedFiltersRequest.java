/*
 * Builds the "predefinedfilters" request for a type name and a query name, and forwards the parsed
 * reply or error to a Listener. It overrides no cache key, so it keeps whatever key behaviour
 * PrivateApiRequest gives. Each callback casts the inherited listener field to Listener, so the
 * constructor's argument type is what makes those casts hold.
 */
package com.solvaza.clarizen.network.metadata;

import com.solvaza.clarizen.data.metadata.predefinedFilters.PredefinedFiltersResponseData;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;

import java.lang.reflect.Type;

public class PredefinedFiltersRequest extends PrivateApiRequest {
    String typeName;
    String queryName;

    /**
     * Both names are stored as given, and the constructor accepts null for either of them.
     */
    public PredefinedFiltersRequest(Listener listener, String typeName, String queryName) {
        super(listener);
        this.typeName = typeName;
        this.queryName = queryName;
    }

    @Override
    public Type responseType() {
        return PredefinedFiltersResponseData.class;
    }

    @Override
    public void onResponse(Object response, boolean isCachedResponse) {
        ((Listener)listener).predefinedFiltersRequestSuccess(this, (PredefinedFiltersResponseData)response);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((Listener)listener).predefinedFiltersRequestError(this, error);
    }

    @Override
    public String messageType() {
        return "predefinedfilters";
    }

    public interface Listener extends BaseRequestListener {
        void predefinedFiltersRequestSuccess(PredefinedFiltersRequest request, PredefinedFiltersResponseData responseData);
        void predefinedFiltersRequestError(PredefinedFiltersRequest request, ResponseError error);
    }
}
