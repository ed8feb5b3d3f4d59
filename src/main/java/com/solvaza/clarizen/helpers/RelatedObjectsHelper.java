/*
 * Turns a change in a relation's selection into server requests. Item maps go from related id to
 * link id, with "1" when there is no link. For relations with a link type, added items create link
 * entities and removed items delete by their stored link id. Otherwise, added items get the source
 * field set to the entity id and removed items have it cleared.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.valueTypes.ListValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RelatedObjectsHelper {

    /**
     * Example: original {A:L1, B:L2} and selected {B, C}. With a link type this gives a create for
     * C and a delete of L1; without one, it updates C's field to entityId and A's field to null.
     * Null maps count as empty; the relation must exist in metadata.
     */
    public static List<BaseRequest> createRequests(Map<String, String> selectedItems, Map<String, String> originalItems, String relationName, String entityId){
        List<BaseRequest> requests = new ArrayList<>();

        RelationDescription relationDescription = APP.metadata().getRelation(relationName, GenericEntityHelper.typeNameFromId(entityId));
        if(originalItems == null){
            originalItems = new HashMap<>();
        }
        if(selectedItems == null){
            selectedItems = new HashMap<>();
        }
        // A non-null, non-empty link type name selects the link-entity path.
        if(relationDescription.linkTypeName != null && !relationDescription.linkTypeName.equals("")){
            //create link entity
            String linkTypeName = GenericEntityHelper.resolveTypeNameForNewLink(relationDescription.linkTypeName);
            // The target field is looked up on the resolved link type through the relation's
            // source field.
            String linkTargetField = APP.metadata().getLinkTargetField(linkTypeName, relationDescription.sourceFieldName);

            for (String relatedItemId: selectedItems.keySet()){
                if(!originalItems.containsKey(relatedItemId)){
                    GenericEntity linkEntity = new GenericEntity();
                    linkEntity.setValue(relationDescription.sourceFieldName, entityId);
                    linkEntity.setValue(linkTargetField, relatedItemId);
                    DataObjectsRequest request = new DataObjectsRequest(null);
                    request.operation = DataObjectsRequest.Operation.Create;
                    // A create is addressed by "/" plus the link type name rather than by an
                    // entity id.
                    request.entityId = "/" + linkTypeName;
                    request.entity = linkEntity;
                    requests.add(request);
                }
            }
            for (String item: originalItems.keySet()){
                if(!selectedItems.containsKey(item)){
                    DataObjectsRequest request = new DataObjectsRequest(null);
                    request.operation = DataObjectsRequest.Operation.Delete;
                    // Deletion targets the stored value, the link id, not the related item id, so
                    // original values must be link ids on this path.
                    request.entityId = originalItems.get(item);
                    requests.add(request);
                }
            }

        }else {
            for (String relatedItemId: selectedItems.keySet()){
                if(!originalItems.containsKey(relatedItemId)){
                    BaseRequest request = createUpdateRequestForEntity(relatedItemId, relationDescription.sourceFieldName, entityId);
                    requests.add(request);
                }
            }
            for (String item: originalItems.keySet()){
                if(!selectedItems.containsKey(item)){
                    // Writing null into the source field detaches the removed item from the
                    // entity.
                    BaseRequest request = createUpdateRequestForEntity(item, relationDescription.sourceFieldName, null);
                    requests.add(request);
                }
            }
        }
        return  requests;
    }

    /**
     * The update entity carries only this one field, so no other values are sent.
     */
    public static BaseRequest createUpdateRequestForEntity(String entityId, String fieldName, String value){
        GenericEntity entity = new GenericEntity();
        entity.setValue(fieldName, value);
        DataObjectsRequest request = new DataObjectsRequest(null);
        request.operation = DataObjectsRequest.Operation.Update;
        request.entityId = entityId;
        request.entity = entity;
        return request;
    }

    /**
     * False when the relation is unknown, is named "Discussions", or its related type's superclass
     * is "Comment".
     */
    public static boolean relationIsSupportedForAdd(String relationName, String typeName){
        RelationDescription relationDesc = APP.metadata().getRelation(relationName, typeName);
        return relationDesc != null && !relationName.equals("Discussions") && !APP.metadata().getSuperClassForType(relationDesc.relatedTypeName).equals("Comment");
    }

    /**
     * A null list gives an empty map; a duplicate id keeps the last link id.
     */
    public static Map<String, String> convertItemsToMap(List<GenericEntity> itemsList){
        Map<String, String> items = new HashMap<>();
        if(itemsList == null){
            return items;
        }
        for (GenericEntity entity : itemsList) {
            Object linkId = entity.getValue("linkId");
            items.put(entity.id(), linkId == null ? "1" : linkId.toString());
        }
        return items;
    }

    /**
     * An ArrayList is read as a list of entities; any other value must be a ListValue.
     */
    public static Map<String, String> convertValueToDictionary(Object value) {
        if(value instanceof ArrayList){
            return convertValueToDictionaryInternal((List)value);
        }
        return convertValueToDictionaryInternal(((ListValue)value).getEntities());
    }

    private static Map<String, String> convertValueToDictionaryInternal(List<GenericEntity> entities){
        Map<String, String> result = new HashMap<>();
        for (GenericEntity entity : entities) {
            // Uses the same "1" default as convertItemsToMap, so both produce maps comparable in
            // createRequests.
            String linkId = entity.valueAs(String.class, "linkId");
            String id = entity.id();
            result.put(id, linkId == null ? "1" : linkId);
        }
        return  result;
    }
}
