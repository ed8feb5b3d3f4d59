/*
 * Drives a chain of asynchronous requests that starts in the constructor. refresh finds the
 * ObjectPropertiesView id in preferences or asks the server for it, fetches its MobileDefinition,
 * and then builds one BulkExecuteRequest from that definition. The handler records the bulk's
 * shape in hasEntityRequest and relationsCount, and bulkExecuteRequestSuccess walks the responses
 * in the same order to rebuild the entity, its relations and the optional extras. Failures along
 * the chain end in propertiesHandler_didFail, and success ends in
 * propertiesHandler_didRetrieveEntity. Once a definition is held, refresh goes straight to the
 * bulk.
 */
package com.solvaza.clarizen.handlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.actions.ObjectPersonalResponseData;
import com.solvaza.clarizen.data.actions.ObjectsPersonalResponseData;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.metadata.availableFieldsAndRelations.AvailableFieldsAndRelationsResponseData;
import com.solvaza.clarizen.data.view.CurrentViewIdResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.PropertiesSearchHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.actions.ObjectPersonalDataRequest;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.metadata.AvailableFieldsAndRelationsRequest;
import com.solvaza.clarizen.network.view.CurrentViewIdRequest;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;
import com.solvaza.clarizen.presentationHandlers.ListHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads what the properties of one entity need: the type's ObjectPropertiesView definition (its
 * view id cached per type), then in one bulk request the entity with the definition's fields plus
 * fieldsToRetrieve, its relations, and optionally its personal data and the fields and relations
 * available on its type. Loading starts in the constructor; refresh() loads the entity again.
 */
public class PropertiesHandler implements CurrentViewIdRequest.Listener, MobileDefinitionRequest.Listener, BulkExecuteRequest.Listener {

    /**
     * personalData is null unless personal data was required, and availableFieldsAndRelations is
     * null unless it was asked for; headers come from the definition's mobile view.
     */
    public interface Listener {
        void propertiesHandler_didRetrieveEntity(GenericEntity entity, List<ObjectPersonalResponseData> personalData, List<MobileHeader> headers, ObjectPropertiesViewDefinition definition, Map<String, List<String>> availableFieldsAndRelations);
        void propertiesHandler_didFail(PropertiesHandler handler, ResponseError error);
    }

    private String entityId;
    /**
     * Type name resolved for definitions; it keys the cached view id and the view requests, while
     * the available-fields request uses the type taken straight from the id.
     */
    private String typeName;
    private boolean personalDataRequired;
    private List<String> fieldsToRetrieve;
    private boolean retrieveAvailableFieldsAndRelations;
    private Listener listener;

    /**
     * Null until the first definition arrives; refresh uses it to choose between loading the
     * definition and reloading only the entity.
     */
    private ObjectPropertiesViewDefinition definition;
    /**
     * True when the definition was requested with a view id read from preferences, which lets a
     * failed definition request retry with a fresh id.
     */
    private boolean viewIdFromCache;
    // Shape of the last bulk request, read back by position in bulkExecuteRequestSuccess
    private boolean hasEntityRequest;
    private int relationsCount;

    /**
     * retrieveAvailableFieldsAndRelations also asks for the fields and relations available on the
     * type, which the details screen searches as hidden fields.
     */
    public PropertiesHandler(String entityId, boolean personalDataRequired, List<String> fieldsToRetrieve, boolean retrieveAvailableFieldsAndRelations, Listener listener) {
        this.entityId = entityId;
        this.typeName = GenericEntityHelper.resolveTypeNameForDefinition(GenericEntityHelper.typeNameFromId(entityId));
        this.personalDataRequired = personalDataRequired;
        this.fieldsToRetrieve = fieldsToRetrieve;
        this.retrieveAvailableFieldsAndRelations = retrieveAvailableFieldsAndRelations;
        this.listener = listener;

        // Requests go out before the constructor returns, so the listener must be ready to receive
        // callbacks at once.
        refresh();
    }

    /**
     * The definition is fetched once; later calls load only the entity data again.
     */
    public void refresh() {
        if (definition == null) {
            retrieveObjectPropertiesView();
        } else {
            retrieveEntity();
        }
    }

    public static List<GenericEntity> convertRelationResult(List<GenericEntity> entities, String relationName, String sourceTypeName) {
        List<GenericEntity> result = new ArrayList<>();
        // Each record from ListHandler is cast, so a record that is not a GenericEntity throws
        // ClassCastException.
        for (Object record : ListHandler.convertRelationResult(entities, relationName, sourceTypeName)) {
            result.add((GenericEntity) record);
        }
        return result;
    }

    // Retrieve definition

    private void retrieveObjectPropertiesView() {
        // The view id is cached per resolved type under this prefix.
        String viewId = APP.preferences().getString(Constants.PREFERENCES_KEY_PROPERTIES_VIEW + typeName, null);
        if (viewId != null) {
            viewIdFromCache = true;
            retrieveViewDefinition(viewId);
        } else {
            viewIdFromCache = false;
            APP.dataAccess().retrieve(new CurrentViewIdRequest(this, typeName, "ObjectPropertiesView"));
        }
    }

    private void retrieveViewDefinition(String viewId) {
        APP.dataAccess().retrieve(new MobileDefinitionRequest(this, viewId, null));
    }

    @Override
    public void currentViewIdRequestSuccess(CurrentViewIdRequest request, CurrentViewIdResponseData data) {
        // Storing the id lets later handlers for the same type skip this request.
        APP.preferences().edit().putString(Constants.PREFERENCES_KEY_PROPERTIES_VIEW + typeName, data.id).apply();
        retrieveViewDefinition(data.id);
    }

    @Override
    public void currentViewIdRequestError(CurrentViewIdRequest request, ResponseError error) {
        listener.propertiesHandler_didFail(this, error);
    }

    @Override
    public void mobileDefinitionRequestSuccess(MobileDefinitionRequest request, Object response, boolean isFromCache) {
        // A cached definition may be followed by a fresh one; the entity is loaded only once.
        boolean firstDefinition = (definition == null);
        // A later definition replaces the stored one, so the headers and the next refresh use it,
        // while the entity already requested keeps the first definition's fields.
        definition = (ObjectPropertiesViewDefinition) response;
        if (firstDefinition) {
            retrieveEntity();
        }
    }

    @Override
    public void mobileDefinitionRequestError(MobileDefinitionRequest request, ResponseError error) {
        // A cached view id may be stale: it is dropped and the current one asked for once.
        APP.preferences().edit().putString(Constants.PREFERENCES_KEY_PROPERTIES_VIEW + typeName, null).apply();
        // Putting null removes the key, so the retry finds no cached id, sets viewIdFromCache to
        // false and asks the server; a second definition failure then reaches didFail, which
        // allows at most one retry.
        if (viewIdFromCache) {
            retrieveObjectPropertiesView();
        } else {
            listener.propertiesHandler_didFail(this, error);
        }
    }

    // Retrieve entity

    /**
     * The bulk holds, in this order: the entity retrieve (when there are fields), one request per
     * relation, the personal data (if required) and the available fields and relations (if asked).
     */
    private void retrieveEntity() {
        Map<String, Object> fieldsAndRelations = ViewDefinitionsHelper.extractFieldsAndRelations(definition);
        // A copy, so appending the extra fields leaves the helper's list untouched; duplicates are
        // skipped, so fields name and state plus extras state and owner give name, state, owner.
        List<String> fields = new ArrayList<>((List<String>) fieldsAndRelations.get("fields"));
        if (fieldsToRetrieve != null) {
            for (String field : fieldsToRetrieve) {
                if (!fields.contains(field))
                    fields.add(field);
            }
        }
        List<String> relations = (List<String>) fieldsAndRelations.get("relations");

        List<BaseRequest> requests = PropertiesSearchHelper.createRequestForEntityWithFieldsAndRelations(entityId, fields, relations, false);
        // Recorded from the same lists passed to the helper, so the walk over the responses
        // matches the bulk's layout.
        hasEntityRequest = fields.size() > 0;
        relationsCount = relations.size();

        if (personalDataRequired) {
            List<String> ids = new ArrayList<>();
            ids.add(entityId);
            // No listener on the parts, because their results come back inside the bulk response.
            requests.add(new ObjectPersonalDataRequest(null, ids));
        }
        if (retrieveAvailableFieldsAndRelations) {
            requests.add(new AvailableFieldsAndRelationsRequest(null, GenericEntityHelper.typeNameFromId(entityId)));
        }

        if (requests.isEmpty()) {
            // With nothing to ask, the success path runs at once with an empty list and a null
            // request instead of sending an empty bulk.
            bulkExecuteRequestSuccess(null, new ArrayList<BulkResponseItem>(), false);
        } else {
            APP.dataAccess().retrieve(new BulkExecuteRequest(this, requests, false));
        }
    }

    private ResponseError errorOf(BulkResponseItem item) {
        // Prefers the item's error; when there is none but the body is a ResponseError, that body
        // is used; otherwise the result is null.
        if (item.error == null && item.body instanceof ResponseError)
            return (ResponseError) item.body;
        return item.error;
    }

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> responses, boolean fromCache) {
        // Example: fields, two relations, personal data and available fields give responses 0 for
        // the entity, 1 and 2 for the relations, 3 for the personal data and 4 for the available
        // fields.
        int index = 0;
        GenericEntity entity;
        if (hasEntityRequest) {
            BulkResponseItem entityResponse = responses.get(index++);
            if (!entityResponse.success) {
                listener.propertiesHandler_didFail(this, errorOf(entityResponse));
                return;
            }
            entity = (GenericEntity) entityResponse.body;
        } else {
            // Without fields no entity was requested, so a bare entity holding only the id
            // receives the relations.
            entity = new GenericEntity();
            entity.setValue("id", entityId);
        }

        // Relations that failed are left out by the helper.
        PropertiesSearchHelper.addRelationsToEntityFromRequestWithRequestDataAtIndex(entity, request, responses, index, index + relationsCount - 1);
        // The relation range passed above ends inclusively at index + relationsCount - 1, so with
        // no relations it is empty and index does not move.
        index += relationsCount;

        List<ObjectPersonalResponseData> personalData = null;
        if (personalDataRequired) {
            BulkResponseItem personalResponse = responses.get(index++);
            // A failed extra fails the whole load, even though the entity itself was read.
            if (!personalResponse.success) {
                listener.propertiesHandler_didFail(this, errorOf(personalResponse));
                return;
            }
            personalData = ((ObjectsPersonalResponseData) personalResponse.body).data;
        }

        Map<String, List<String>> availableFieldsAndRelations = null;
        if (retrieveAvailableFieldsAndRelations) {
            BulkResponseItem availableResponse = responses.get(index++);
            if (!availableResponse.success) {
                listener.propertiesHandler_didFail(this, errorOf(availableResponse));
                return;
            }
            AvailableFieldsAndRelationsResponseData data = (AvailableFieldsAndRelationsResponseData) availableResponse.body;
            // Both keys must be present, because PropertiesSearchHelper iterates them unchecked.
            availableFieldsAndRelations = new HashMap<>();
            availableFieldsAndRelations.put("fields", data.fields != null ? data.fields : new ArrayList<String>());
            availableFieldsAndRelations.put("relations", data.relations != null ? data.relations : new ArrayList<String>());
        }

        // definition is set here, because retrieveEntity only runs after a definition has been
        // stored.
        listener.propertiesHandler_didRetrieveEntity(entity, personalData, definition.mobileView.headers, definition, availableFieldsAndRelations);
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
        // A failure of the bulk as a whole, as opposed to the failures of single parts checked
        // above.
        listener.propertiesHandler_didFail(this, error);
    }
}
