/*
 * Supports searching an entity's properties. It filters grouped field headers by a
 * case-insensitive title match and separates unselected fields from relations. It then builds one
 * retrieve request for the fields and one paged request per relation, and writes bulk relation
 * results back onto the entity with per-relation permissions and has-more flags. Relation
 * responses are cast directly, so the index range passed to
 * addRelationsToEntityFromRequestWithRequestDataAtIndex must cover only relation requests, which
 * follow the single fields request when fields are present.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.query.ObjectRelationResponseData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.dataObjects.DrillDownRetrieveRequest;
import com.solvaza.clarizen.network.query.ObjectRelationRequest;
import com.solvaza.clarizen.presentationHandlers.ListHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;
import com.solvaza.clarizen.valueTypes.permissions.FieldPermission;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PropertiesSearchHelper {
    /**
     * Returns new groups that keep each group's label and the order of its matching headers;
     * groups with no match are dropped. searchText must be non-null because it is lowercased. For
     * example, "due" matches a title "Due Date".
     */
    public static List<ObjectPropertiesGroup> searchGroupsWithText(List<ObjectPropertiesGroup> groups, String searchText) {
        List<ObjectPropertiesGroup> results = new ArrayList<>();
        for (ObjectPropertiesGroup group : groups) {
            List<MobileHeader> foundHeaders = new ArrayList<>();
            for (MobileHeader header : group.headers) {
                String fieldTitle = null;
                // Headers of class "Dummy" are matched on their own label rather than on a
                // handler-supplied form title.
                if (header.classApiName.equals("Dummy")) {
                    PresentationHandlersFactory.getHandlerByType(header._PresentationType);
                    fieldTitle = header.label;

                } else {
                    // For real fields, the title comes from the presentation handler chosen for
                    // the field and class pair.
                    fieldTitle = PresentationHandlersFactory.getHandlerForField(header.fieldApiName, header.classApiName)
                            .getFormFieldTitle(header.fieldApiName, header.classApiName);
                }

                // A null title never matches; both sides are lowercased, so this is a
                // case-insensitive substring test.
                if (fieldTitle != null && fieldTitle.toLowerCase().contains(searchText.toLowerCase())) {
                    foundHeaders.add(header);
                }
            }
            // A group is emitted only when at least one header matched, so an empty search result
            // is an empty list.
            if (foundHeaders.size() > 0) {
                results.add(new ObjectPropertiesGroup(group.label, foundHeaders));
            }
        }
        return results;
    }

    /**
     * Expects "fields" and "relations" keys, since both lists are iterated directly, and drops
     * every name already in selectedFields. Returns three keys. Example: fields [A,B], relations
     * [R], selected [B] gives fields built from A, relations [R], and fieldsAndRelations [A,R],
     * with fields listed before relations.
     */
    public static Map<String, List<String>> getFieldAndRelationsFromTypeName(Map<String, List<String>> fieldsAndRelation, List<String> selectedFields, String typeName) {
        // Used as a set for constant-time lookups; duplicate selected names collapse into one key.
        Map<String, String> selectedFieldsHash = new HashMap<>();
        for (String field : selectedFields) {
            if (!selectedFieldsHash.containsKey(field)) {
                selectedFieldsHash.put(field, field);
            }
        }
        List<String> allFieldsAndRelations = new ArrayList<>();
        ArrayList<String> fields = new ArrayList<>();
        for (String field : fieldsAndRelation.get("fields")) {
            if (!selectedFieldsHash.containsKey(field)) {
                // The returned field names come from addFieldToFields with the type name, while
                // allFieldsAndRelations keeps the raw name.
                GenericEntityHelper.addFieldToFields(field, typeName, fields);
                allFieldsAndRelations.add(field);
            }
        }
        List<String> relations = new ArrayList<>();
        for (String field : fieldsAndRelation.get("relations")) {
            if (!selectedFieldsHash.containsKey(field)) {
                relations.add(field);
                allFieldsAndRelations.add(field);
            }
        }
        Map<String, List<String>> results = new HashMap<>();
        results.put("fields", fields);
        results.put("relations", relations);
        results.put("fieldsAndRelations", allFieldsAndRelations);
        return results;
    }

    /**
     * Emits at most one field request, placed first, then one request per relation; relations must
     * be non-null. isAD selects a drill-down retrieve keyed by an id list instead of a data-object
     * Retrieve keyed by entityId. Example: two fields and three relations give four requests, with
     * relations at indices 1 to 3; with no fields, they sit at 0 to 2.
     */
    public static List<BaseRequest> createRequestForEntityWithFieldsAndRelations(String entityId, List<String> fields, List<String> relations, boolean isAD) {
        List<BaseRequest> requests = new ArrayList<>();
        if (fields != null && fields.size() > 0) {
            if (isAD) {
                DrillDownRetrieveRequest adRequest = new DrillDownRetrieveRequest(null);
                adRequest.fields = fields;
                List<String> ids = new ArrayList<>();
                ids.add(entityId);
                adRequest.ids = ids;
                requests.add(adRequest);

            } else {
                DataObjectsRequest dataRequest = new DataObjectsRequest(null);
                dataRequest.entityId = entityId;
                dataRequest.operation = DataObjectsRequest.Operation.Retrieve;
                dataRequest.fields = fields;
                requests.add(dataRequest);
            }
        }
        for (String relation : relations) {
            ObjectRelationRequest relationRequest = new ObjectRelationRequest(null);
            relationRequest.objectId = entityId;
            relationRequest.relation = relation;
            // Every relation request carries the same Paging(0, 30); whether more rows exist is
            // read back from paging.hasMore when results are applied.
            relationRequest.paging = new Paging(0, 30);
            requests.add(relationRequest);
        }
        return requests;
    }

    /**
     * Walks responses from min to max inclusive and pairs each with the bulk request at the same
     * index, so both lists must share order. Failed responses are skipped, leaving that relation
     * unset and without a permission entry.
     */
    public static void addRelationsToEntityFromRequestWithRequestDataAtIndex(GenericEntity entity,
                                                                             BulkExecuteRequest bulkRequest,
                                                                             List<BulkResponseItem> responses,
                                                                             int minIdxInResultsArray,
                                                                             int maxIdxInResultsArray) {

        // Set the relations to the entity
        boolean found = false;
        int i = 0;
        // When the entity has no permissions, a fresh value is filled in and stored on the entity
        // at the end.
        PermissionsValue permissions = entity.permissions();
        if(permissions == null){
            permissions = new PermissionsValue();
        }
        // Finds the position of the ExternalID permission; i stops at that index only when found.
        for (FieldPermission fieldPermission : permissions.fieldPermissions) {
            if (fieldPermission.fieldName.equals("ExternalID")) {
                found = true;
                break;
            }
            i++;
        }
        // An existing ExternalID entry is replaced in place with a Read-only entry; if there is
        // none, nothing is added.
        if (found) {
            FieldPermission fieldPermission = new FieldPermission();
            fieldPermission.fieldName = "ExternalID";
            fieldPermission.permissions = PermissionsValue.FieldPermissions.Read;
            permissions.fieldPermissions.set(i, fieldPermission);
        }
        Map<String, String> hasMoreRelations = new HashMap<>();
        for (int j = minIdxInResultsArray; j <= maxIdxInResultsArray; j++) {
            BulkResponseItem response = responses.get(j);
            if (response.success) {
                ObjectRelationResponseData responseData = (ObjectRelationResponseData) response.body;

                // The relation name and object id come from the original request, because the
                // response body does not carry them.
                ObjectRelationRequest request = (ObjectRelationRequest) bulkRequest.requests.get(j).requestWrapper.getRequest();
                List<GenericEntity> values = responseData.convertEntities();

                // The type name passed to the converter is derived from the object id of the
                // owning entity.
                entity.setValue(request.relation, ListHandler.convertRelationResult(values, request.relation, GenericEntityHelper.typeNameFromId(request.objectId)));
                FieldPermission fieldPermission = new FieldPermission();
                fieldPermission.fieldName = request.relation;
                // Each fetched relation gets an appended permission: ReadWrite when the response
                // reports it editable, otherwise Read.
                fieldPermission.permissions = responseData.editable ? PermissionsValue.FieldPermissions.ReadWrite : PermissionsValue.FieldPermissions.Read;
                permissions.fieldPermissions.add(fieldPermission);

                // Only relations with more rows appear in the map, with "1" as a presence marker.
                if (responseData.paging.hasMore) {
                    hasMoreRelations.put(request.relation, "1");
                }
            }
        }
        // Both values are written even when no response succeeded, so RelationsHasMore can be an
        // empty map.
        entity.setValue("Permissions", permissions);
        entity.setValue("RelationsHasMore", hasMoreRelations);

    }


    /**
     * Matches names by handler title the same way as searchGroupsWithText, but builds bare headers
     * carrying only field and class names. Returns null rather than an empty group when nothing
     * matches, so callers must check for null.
     */
    public static ObjectPropertiesGroup createHiddenGroupWithFieldsAndRelations(List<String> fieldsAndRelations, String typeName, String searchText) {

        List<MobileHeader> foundHeaders = new ArrayList<>();
        MobileHeader header;
        String fieldTitle;
        for (String field : fieldsAndRelations) {
            fieldTitle = PresentationHandlersFactory.getHandlerForField(field, typeName).getFormFieldTitle(field, typeName);
            if (fieldTitle != null && fieldTitle.toLowerCase().contains(searchText.toLowerCase())) {
                header = new MobileHeader();
                header.fieldApiName = field;
                header.classApiName = typeName;
                foundHeaders.add(header);
            }

        }
        if (foundHeaders.size() > 0) {
            return new ObjectPropertiesGroup("Hidden Fields", foundHeaders);
        } else {
            return null;
        }
    }
}
