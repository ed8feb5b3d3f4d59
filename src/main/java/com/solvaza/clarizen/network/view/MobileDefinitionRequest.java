/*
 * Fetches a mobile view definition by view id through the private API and turns the generic
 * response into a typed definition before handing it to its Listener. The type name taken from the
 * view id picks the target class. The definition is serialized back to JSON with Gson and parsed
 * into that class. Responses are cached per view id unless a source entity id is given.
 */
package com.solvaza.clarizen.network.view;

import com.solvaza.clarizen.data.view.MobileDefinitionResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectDetailsViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.roots.SubsystemViewDefinition;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.network.base.BaseRequestListener;
import com.solvaza.clarizen.network.base.PrivateApiRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class MobileDefinitionRequest extends PrivateApiRequest {

    public String viewId;
    /**
     * Its only effect in this class is to turn off the cache key.
     */
    private String sourceEntityId;

    public MobileDefinitionRequest(Listener _listener, String _viewId, String _sourceEntityId) {
        super(_listener);
        viewId = _viewId;
        sourceEntityId = _sourceEntityId;
    }

    @Override
    public String messageType() {
        return "mobileviewdefinition";
    }

    @Override
    public Type responseType() {
        return MobileDefinitionResponseData.class;
    }

    @Override
    public String getCacheKey() {
        // Any non-null source entity id makes this return null, so no cache key is produced.
        if (sourceEntityId != null) {
            return null;
        }

        // Example: viewId X gives the key mobiledefinition-X; a null viewId gives
        // mobiledefinition-null.
        return "mobiledefinition-" + viewId;
    }

    @Override
    public int responseIsStaticForTime() {
        return 600;
    }

    public Object convertDefinition(MobileDefinitionResponseData response) {
        Class type;

        // If typeNameFromId returns null, switching on it throws NullPointerException.
        switch (GenericEntityHelper.typeNameFromId(viewId)) {
            case "SubsystemView":
                type = SubsystemViewDefinition.class;
                break;
            case "ObjectDetailsView":
                type = ObjectDetailsViewDefinition.class;
                break;
            // Timesheet views reuse the subsystem definition class, and wizard views below reuse
            // the properties class.
            case "TimesheetView":
                type = SubsystemViewDefinition.class;
                break;
            case "ObjectWizardView":
                type = ObjectPropertiesViewDefinition.class;
                break;
            case "ObjectPropertiesView":
                type = ObjectPropertiesViewDefinition.class;
                break;
            // Unrecognized type names fall back to Object, so Gson yields plain maps, lists,
            // strings, numbers and booleans instead of a definition class.
            default:
                type = Object.class;
        }

        // The JSON round trip converts the loosely typed definition into the chosen class; a new
        // Gson instance is built on every call.
        Gson gson = new GsonBuilder().create();
        String definitionString = gson.toJson(response.definition);

        return gson.fromJson(definitionString, type);
    }

    /**
     * Conversion runs on every response, cached or not, and the listener receives a plain Object
     * that it must cast according to the view type.
     */
    @Override
    public void onResponse(Object response, boolean isFromCache) {
        ((MobileDefinitionRequest.Listener) listener).mobileDefinitionRequestSuccess(this, convertDefinition((MobileDefinitionResponseData) response), isFromCache);
    }

    @Override
    public void onErrorResponse(ResponseError error) {
        ((MobileDefinitionRequest.Listener) listener).mobileDefinitionRequestError(this, error);
    }

    public interface Listener extends BaseRequestListener {
        void mobileDefinitionRequestSuccess(MobileDefinitionRequest request, Object response, boolean isFromCache);

        void mobileDefinitionRequestError(MobileDefinitionRequest request, ResponseError error);
    }


}
