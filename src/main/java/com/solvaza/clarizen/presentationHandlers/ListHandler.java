/*
 * Sets up list fields through the shared base-list initialization and turns relation query results
 * into small display records. convertRelationResult looks up the relation's metadata. When the
 * relation goes through a link type, it reads the related entity from each link entity's target
 * field and stores the link's id as "linkId". Otherwise it uses each entity directly. Each record
 * holds the id, the related type's display field as text, and the State value for User entities.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormListField;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.valueTypes.ListValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListHandler extends BaseListHandler<ListValue, FormListField>{

    @Override
    public void initializeFormField(FormListField formField, String title, GenericEntity genericEntity, boolean readOnly){
        initializeFormBaseListField(formField, title, genericEntity, readOnly);
    }

    public static List<Object> convertRelationResult(List<GenericEntity> entities, String relationFieldName, String objectTypeName){
        List<Object> ret = new ArrayList<Object>();

        RelationDescription description = APP.metadata().getRelation(relationFieldName, objectTypeName);

        // An unknown relation gives an empty list whatever the input entities are.
        if(description != null){
            String displayField = APP.metadata().getTypeDisplayField(description.relatedTypeName);

            // A non-empty link type means the results are link entities that point to the real
            // related entities.
            if(description.linkTypeName != null && !description.linkTypeName.isEmpty()){
                String relatedEntityField = APP.metadata().getLinkTargetField(description.linkTypeName, description.sourceFieldName);

                for(GenericEntity entity: entities){
                    GenericEntity relatedToEntity = entity.valueAs(GenericEntity.class, relatedEntityField);
                    GenericEntity record = createBaseResultElementFromEntity(relatedToEntity, displayField);

                    // The record keeps the related entity's id and also the link's id, so both
                    // stay reachable.
                    record.setValue("linkId", entity.id());
                    addStateToResultElement(record, relatedToEntity);

                    ret.add(record);
                }
            }else{

                for(GenericEntity entity: entities){
                    GenericEntity record = createBaseResultElementFromEntity(entity, displayField);
                    addStateToResultElement(record, entity);

                    ret.add(record);
                }
            }
        }

        return ret;
    }

    private static void addStateToResultElement(GenericEntity record, GenericEntity entity){

        // The type name is taken from the entity id; only "User" records get State, and only when
        // it is non-null.
        if(GenericEntityHelper.typeNameFromId(entity.id()).equals("User")){
            Object state = entity.getValue("State");

            if(state != null){
                record.setValue("State", state);
            }
        }
    }

    private static GenericEntity createBaseResultElementFromEntity(GenericEntity entity, String displayField){

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", entity.id());

        Object value = entity.getValue(displayField);

        // The display value is stored as text; a null value leaves the key out of the record.
        if(value != null){
            map.put(displayField, value.toString());
        }

        return new GenericEntity(map);
    }
}
