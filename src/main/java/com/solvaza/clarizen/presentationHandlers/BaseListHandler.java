/*
 * Base handler for form fields whose value is a ListValue of entities. initializeFormBaseListField
 * either marks the field as having more items to load, when the entity's "RelationsHasMore" map
 * holds the field's api name, or copies the entity's current list and its ids into the field; it
 * then shows the entities' display values joined by commas. Edits come back through
 * convertEditorValue, which wraps the editor's entity list in a new ListValue. createRequests
 * turns the old and new values into dictionaries and hands both to RelatedObjectsHelper to build
 * server requests. Relation metadata from APP.metadata() supplies the field title, the related
 * type and the filter editor.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.addEdit.EntityChangeData;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormBaseListField;
import com.solvaza.clarizen.helpers.ReferencedObjectsHelper;
import com.solvaza.clarizen.helpers.RelatedObjectsHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.valueTypes.ListValue;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class serves as base handler for fields whose value is a list of entities.
 * Holds common functionalities for all the derivatives such as setting filter value display, creating server requests, etc...
 */
public abstract class BaseListHandler<T extends ListValue,V extends FormBaseField> extends PresentationHandler<T, V>{
	
	/**
	 * Requires field.additionalData to be a Map holding "apiName" and, for the has-more case,
	 * "sourceEntity". With a null entity the relation setup is skipped and only the title and
	 * display value are set.
	 */
	public void initializeFormBaseListField(FormBaseListField field, String fieldTitle, GenericEntity entity, boolean readOnly)
	{
    	if(entity != null)
    	{
        	String fieldApiName = (String) ((Map)field.additionalData).get("apiName");
        	
        	Object relationsHasMore = entity.getValue("RelationsHasMore");
        	Object initialValue = null;
	        // When the entity reports more related items for this field than it holds, the field
	        // is set up to load them later through the relation from the source entity. No initial
	        // ids or selection are recorded in that case.
	        if(	relationsHasMore != null &&
	        	((Map) relationsHasMore).get(fieldApiName) != null)
	        {
	        	{
	        		field.hasMoreItems = true;
	             	field.relation = fieldApiName;
	             	field.sourceId = (String) ((Map)field.additionalData).get("sourceEntity");
	        	}
	        }
	        else
	        {
	        	initialValue = entity.valueAs(ListValue.class, fieldApiName);
	        	// getInitialObjectIds returns an empty list for a missing value, so
	        	// initialItemsIds is set in this branch even when the entity has no list.
	        	field.initialItemsIds = getInitialObjectIds((ListValue)initialValue);   
	            if(initialValue != null)
	            {
	                // A new ArrayList is filled, so the field's selection is a separate list
	                // object from the one held by the ListValue.
	                ArrayList<GenericEntity> selectedEntities = new ArrayList<GenericEntity>();
	                selectedEntities.addAll(((ListValue)initialValue).getEntities());
	                field.selectedEntities = selectedEntities;
	            }
	        }
        }
        
        // The display text is read through getFormFieldValue rather than from initialValue, so it
        // is computed in both branches; a result that is not a ListValue shows as an empty string.
        Object value = getFormFieldValue(entity, field);
        String displayValue = "";
        if(value instanceof ListValue)
        {
            displayValue = getListValueDisplayInt((ListValue)value, null, entity);
        }
       	
        field.initialize(fieldTitle, displayValue, readOnly, false);
	}
	
	/**
	 * Joins each entity's displayValue with ", ": entities shown as A and B give "A, B", and an
	 * empty list gives "". The header and the full entity are not used.
	 */
	@Override
	protected String getListValueDisplayInt(ListValue value, MobileHeader columnDefinition, GenericEntity fullEntity) {
		
        ArrayList<String> displayValues = new ArrayList<String>();
        for(int i = 0 ; i < value.getEntities().size() ; i ++)
        {
            GenericEntity reference = value.getEntities().get(i);
            displayValues.add(reference.displayValue());
        }
        return StringUtils.join(displayValues, ", ");
	}
	
	@Override
	public String getReferenceTypeForField(String fieldApiName, String typeApiName)
	{
		return APP.metadata().getRelationRelatedType(fieldApiName, typeApiName);
	}
    
    /**
     * Collects the id of each entity in order; a null list gives an empty list.
     */
    private ArrayList<String> getInitialObjectIds(ListValue listValue) 
    {
        ArrayList<String> idsArray = new ArrayList<String>();
        if (listValue != null) 
        {
            for (GenericEntity value : listValue.getEntities()) 
            {
                idsArray.add(value.id());
            }
        }
        return idsArray;
    }
    
    @Override
    public List<BaseRequest> createRequests(EntityChangeData change)
    {
         // Each non-null side of the change is flattened by
         // RelatedObjectsHelper.convertValueToDictionary, and a missing side is passed as null, so
         // the helper receives both states of the relation for the named field and entity.
         Map<String, String> currentValuesDictionary = (change.newValue != null ? RelatedObjectsHelper.convertValueToDictionary(change.newValue) : null);
 		 Map<String, String> previousValuesDictionary = (change.oldValue != null ? RelatedObjectsHelper.convertValueToDictionary(change.oldValue) : null);
         
         List<BaseRequest> innerRequests = RelatedObjectsHelper.createRequests(currentValuesDictionary, previousValuesDictionary, change.fieldApiName, change.entityId);
         return innerRequests;
    }
    
    @Override
    public Intent getFilterEditorActivity(Context in_context, MobileFieldFilter in_filter)
    {    
    	// The filter's field and class identify a relation, and that relation's related type
    	// selects the editor activity.
    	return ReferencedObjectsHelper.getEditorForType(in_context, APP.metadata().getRelationRelatedType(APP.metadata().getRelation(in_filter.fieldApiName, in_filter.classApiName)));
    }

	@SuppressWarnings("unchecked")
	@Override
	public void mergeRetrievedValueIntoOriginalValue(Object retrievedValue, Object originalValue)
	{
		// Merges in place: retrieved items that are missing from the original ListValue
		// are appended to it. Original items keep their order and come first. Nothing is merged
		// when either list is empty.
		if(originalValue != null && originalValue instanceof ListValue)
		{
			ListValue originalListValue = (ListValue) originalValue;
			if(originalListValue.getEntities().size() > 0)
			{
				if(retrievedValue != null && retrievedValue instanceof List)
				{
					List<GenericEntity> retrievedItems = (List<GenericEntity>) retrievedValue;
					if(retrievedItems.size() > 0)
					{
						Map<String, String> addedHash = new HashMap<String, String>();
						// Only the first original item decides how items are matched: by "linkId"
						// for connections, otherwise by entity id. Both lists are keyed the same
						// way.
						boolean isConnection = originalListValue.getEntities().get(0).getValue("linkId") != null; // Check for connection or referenceList
						for(GenericEntity item : originalListValue.getEntities())
						{
							// Each key maps to a placeholder "1"; only the key set is used for
							// matching.
							addedHash.put(isConnection ? (String) item.getValue("linkId") : item.id(), "1");
						}
						
						for(GenericEntity item : retrievedItems)
						{
							// For example, original ids [a, b] and retrieved [b, c] leave the
							// original list as [a, b, c].
							if(!addedHash.containsKey(isConnection ? (String) item.getValue("linkId") : item.id()))
							{
								originalListValue.getEntities().add(item);
							}
						}
					}
				}
			}
		}
	}
    
	@SuppressWarnings("unchecked")
	@Override
	public void setFilterValueDisplay(MobileFieldFilter in_filter,
			TextView in_textView) {
		// The filter value must be a Map; how it is drawn into the text view is left to
		// ReferencedObjectsHelper.
		ReferencedObjectsHelper.setFilterValueDisplay((Map<String, Object>) in_filter.value, in_textView);
	}
    
    @Override
    public String getFormFieldTitle(String fieldApiName, String typeApiName) 
    {
    	// The title is the label of a relation rather than of a field, so the pair must name a
    	// relation that metadata knows.
    	return APP.metadata().getRelation(fieldApiName, typeApiName).label;
    }
    
    /**
     * Same joining as getListValueDisplayInt, applied to a raw entity list with Guava's Joiner.
     */
    protected String getDisplayValue(List<GenericEntity> referenceList) 
	{
    	List<String> referenceNames = new ArrayList<String>();
        for (int i = 0, length = referenceList.size(); i < length; i++) {
            referenceNames.add(referenceList.get(i).displayValue());
        }
        return Joiner.on(", ").join(referenceNames);
	}
    
    /**
     * Same as the private overload, but it takes the raw entity list and returns the ids as
     * Objects.
     */
    protected  List<Object> getInitialObjectIds(List<GenericEntity> listValue) {

    	List<Object> idsArray = new ArrayList<Object>();
        if (listValue != null) 
        {
            for (GenericEntity value : listValue) 
            {
                idsArray.add(value.id());
            }
        }
        return idsArray;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Object convertEditorValue(Object editorValue) {
    	// The editor value must be an ArrayList of GenericEntity; null stays null.
    	return (editorValue != null ? new ListValue((ArrayList<GenericEntity>) editorValue) : null);
    }
    
    @Override
    public boolean serverValueIsRequest()
    {
    	return true;
    }
    
    @Override
    public boolean singleInProperitesRow()
    {
    	return true;
    }

	@Override
	public int layout_resource() {
		return R.layout.form_tap_field;
	}

}
