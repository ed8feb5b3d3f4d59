/*
 * Links a dependent-list form field to the related entities stored on an entity, and turns edits
 * back into server requests. On setup it reads the field's apiName value from the entity, stores
 * the entity ids as initial items, takes the master id and master field from the field data and
 * relation metadata, and shows a display value. Editor output is a list in which plain id strings
 * become entities holding an "id" value. createRequests compares old and new lists by id, passes
 * through items that are already requests, and adds a Delete for each id that was removed.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.addEdit.EntityChangeData;
import com.solvaza.clarizen.formComponents.fields.tapFields.specialFields.FormDependentField;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.valueTypes.ListValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DependentListHandler extends BaseListHandler<ListValue, FormDependentField> {

    @Override
    public void initializeFormField(FormDependentField formField, String title, GenericEntity genericEntity, boolean readOnly){

        // additionalData must be a Map holding "apiName", "definedIn" and "sourceEntity".
        Map additionalData = (Map) formField.additionalData;
        String value = "";

        if(genericEntity != null){
            Object listValue = genericEntity.getValue((String) additionalData.get("apiName"));
            List<GenericEntity> entities = null;

            if(listValue != null){

                // The stored value may be a ListValue or a bare ArrayList of entities; any other
                // type leaves entities null.
                if(listValue instanceof ListValue){
                    entities = ((ListValue) listValue).getEntities();
                }else if(listValue instanceof ArrayList){
                    entities = (List<GenericEntity>)listValue;
                }

                // This runs for any non-null stored value, so getInitialObjectIds receives null
                // when the type matched neither branch.
                formField.initialItems = getInitialObjectIds(entities);
            }

            formField.masterId = (String)additionalData.get("sourceEntity");
            formField.masterField = APP.metadata().getRelation((String)additionalData.get("apiName"), (String)additionalData.get("definedIn")).sourceFieldName;

            value = entities != null ? getDisplayValue(entities) : "";
        }

        // Without an entity the field starts with an empty value, and masterId and masterField are
        // left unset.
        formField.initialize(title, value, readOnly, false);
    }


    @Override
    public Object convertEditorValue(Object v){

        // A null editor value gives an empty list rather than null.
        List<Object> entities = new ArrayList<Object>();

        if(v!=null){

            @SuppressWarnings("unchecked")
            Iterator<Object> iterator = ((ArrayList<Object>)v).iterator();

            while(iterator.hasNext()){
                final Object o = iterator.next();

                // For example, ["a1", e] becomes [entity with id "a1", e]; non-string items are
                // kept unchanged.
                if(o instanceof String){
                    entities.add(new GenericEntity(){{setValue("id", o);}});
                }else{
                    entities.add(o);
                }
            }
        }

        return entities;
    }

    @Override
    public List<BaseRequest> createRequests(EntityChangeData data){

        List<BaseRequest> retVal = new ArrayList<BaseRequest>();

        // Both conversions add their pass-through requests to retVal first, so those requests come
        // before the Delete requests.
        Map<String, Object> newValue = convertValueToMap(data.newValue, retVal);
        Map<String, Object> oldValue = convertValueToMap(data.oldValue, retVal);

        // Only removals create requests here; ids that appear only in the new value produce
        // nothing.
        for(String id : oldValue.keySet()){

            if(!newValue.containsKey(id)){
                DataObjectsRequest request = new DataObjectsRequest(null);

                request.operation = DataObjectsRequest.Operation.Delete;
                request.entityId = id;
                retVal.add(request);
            }
        }

        return retVal;
    }

    // Collects entity ids; items that are not entities are pending requests and are passed through
    private Map<String, Object> convertValueToMap(Object value, List<BaseRequest> requests){

        // Used as a set of ids; the "1" values are only markers, and duplicate ids collapse into
        // one entry.
        Map<String, Object> map = new HashMap<String, Object>();

        if(value !=null){


            Iterator<Object> iterator = ((ArrayList<Object>)value).iterator();

            while(iterator.hasNext())
            {
                final Object o = iterator.next();

                if(o instanceof GenericEntity){
                    map.put(((GenericEntity)o).id(), "1");
                }else{
                    // Every item that is not a GenericEntity is cast to BaseRequest, so any other
                    // type throws ClassCastException.
                    requests.add((BaseRequest)o);
                }
            }
        }

        return map;
    }
}
