/*
 * Static helpers around entity ids of the form "/Type/value" and the shared metadata from
 * APP.metadata(). Ids are split into type name and value, and new ids are built in the same shape.
 * getErrorValueForType creates error markers for each value class and valueIsError recognizes
 * them, so the two must change together. Other methods use field metadata to decide whether a
 * field is mandatory, which field paths to request for a list of headers, and how a default header
 * view is laid out for one entity.
 */
package com.solvaza.clarizen.helpers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.metadata.enums.StateType;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.valueTypes.BooleanValue;
import com.solvaza.clarizen.valueTypes.CurrencyValue;
import com.solvaza.clarizen.valueTypes.DurationValue;
import com.solvaza.clarizen.valueTypes.MultiPickupValue;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorBoolean;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorCurrencyValue;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorDate;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorDurationValue;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorMultiPickupValue;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorPickupValue;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorReference;
import com.solvaza.clarizen.valueTypes.errorTypes.ErrorValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GenericEntityHelper {
    /**
     * Example: "/Task/123" splits into "", "Task" and "123", so index 1 gives "Task".
     */
    public static String typeNameFromId(String id) {
        return getSplitValue(id, 1);
    }

    /**
     * With a split limit of 3, everything after the second slash is kept, so "/Doc/a/b" gives
     * "a/b".
     */
    public static String valueFromId(String id) {
        return getSplitValue(id, 2);
    }
    
    /**
     * The leading slash makes element 0 empty. An id with too few slashes returns "" instead of
     * throwing.
     */
    private static String getSplitValue(String id,int valueIndex) {
    	String[] parts = id.split("/", 3);
    	if (parts != null && parts.length > valueIndex)
    		return parts[valueIndex];
    	return "";
	}
    
    /**
     * Classes are matched by exact identity, so subclasses fall through to the "?ERROR" string.
     * Double has no error type of its own and uses Double.MAX_VALUE as its marker.
     */
    public static Object getErrorValueForType(Class<?>clazz)
    {
    	if (clazz == PickupValue.class)
    		return new ErrorPickupValue();
    	if (clazz == MultiPickupValue.class)
    		return new ErrorMultiPickupValue();
    	if (clazz == GenericEntity.class)
    		return new ErrorReference();
    	if (clazz == Date.class)
    		return new ErrorDate();
    	if (clazz == CurrencyValue.class)
    		return new ErrorCurrencyValue();
    	if (clazz == DurationValue.class)
    		return new ErrorDurationValue();
    	if (clazz == Double.class)
    		return Double.MAX_VALUE;
    	if (clazz == BooleanValue.class)
    		return new ErrorBoolean();
    	return "?ERROR";
    }
	
    
    /**
     * Checks for exactly the markers produced by getErrorValueForType. A real Double equal to
     * Double.MAX_VALUE is therefore reported as an error, and null is never an error because
     * instanceof fails.
     */
    public static boolean valueIsError(Object value)
    {
    	if (value instanceof ErrorValue)
    		return true;
    	if (value instanceof Double)
    	{
    		if ((Double) value == Double.MAX_VALUE)
    		{
    			return true;
    		}
    	}
    	if (value instanceof String)
    	{
    		if (((String) value).equals("?ERROR"))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Task and RecurringTask share the GenericTask view definition. Every other name passes
     * through unchanged.
     */
    public static String resolveTypeNameForDefinition(String typeName){
    	if (typeName.equals("Task") || typeName.equals("RecurringTask")){
    		return "GenericTask";
    	}
    	
    	return typeName;
    }
    
    /**
     * Produces "/<type>/<random UUID>", which typeNameFromId and valueFromId parse back.
     */
    public static String newEntityIdForType(String typeName){
    	return String.format("/%s/%s",typeName, UUID.randomUUID().toString());
    }
    
    /**
     * Nothing is validated. A value that contains slashes survives valueFromId intact because of
     * the split limit.
     */
    public static String entityIdForType(String typeName, String value){
    	return String.format("/%s/%s",typeName, value);
    }
    
    
    /**
     * Non-nullable means mandatory. With checkDefaultValue, a field with a default, or named
     * StartDate, DueDate or ExpenseSheet, counts as already filled. Example: a non-nullable
     * "Title" with no default gives true, while a non-nullable "DueDate" gives false.
     */
    public static boolean fieldIsMandatory(FieldDescription fieldDescription, boolean checkDefaultValue){
    	boolean result = fieldDescription.nullable == false;
    	if (result && checkDefaultValue){
    		String name = fieldDescription.name;
    		Object defValue = fieldDescription.defaultValue;
     
    		boolean hasDefaultValue = defValue != null
    				|| name.equals("StartDate")
    				|| name.equals("DueDate")
    				|| name.equals("ExpenseSheet");
    				
    		result = !hasDefaultValue;
    	}
    	
    	return result;
    }
    
	/**
	 * Headers are processed in order. Relation headers go by name into "relations". Other headers
	 * are looked up in metadata for their class, and fields the metadata does not know are
	 * silently dropped. The map always holds both keys, even when a list is empty.
	 */
	public static Map<String, List<String>> fieldsAndRelationsForRetrieve(List<MobileHeader> headers) {
		List<String> fields = new ArrayList<String>();
        List<String> relations = new ArrayList<String>();
        for (int index = 0,count = headers.size(); index < count; index++) {
            MobileHeader header = headers.get(index);
            String myFieldName = header.fieldApiName;
            if (header._IsRelation)
            {
                relations.add(myFieldName);
            }
            else
            {
            	String classApiName = header.classApiName;
                FieldDescription field = APP.metadata().getField(myFieldName,classApiName);
                if (field != null)
                {
                    if (field._PresentationType == PresentationType.ReferenceToObject)
                    {
                        // A reference field is requested through its target type's display field.
                        // For example, if that field were "Name", header "Owner" would become
                        // "Owner.Name".
                        String fieldName = APP.metadata().getTypeDisplayField(APP.metadata().getFieldReferencedType(field));
                        fields.add(String.format("%s.%s", myFieldName, fieldName));
                    }
                    else
                        fields.add(myFieldName);
                    // Companion fields are appended right after the field that needs them.
                    fields.addAll(additionalFields(field,classApiName));
                }
            }
        }
        
        Map<String,List<String>> res = new HashMap<String,List<String>>();
        res.put("fields",fields);
        res.put("relations",relations);
        
        return res;
    }
	
    /**
     * PercentCompleted and RemainingEffort also pull in CompletnessDefinition, but only when the
     * class has that field. The string must match the metadata name exactly.
     */
    private static List<String> additionalFields(FieldDescription field, String classApiName)
    {
    	String fieldName = field.name;
        List<String> addFields = new ArrayList<String>();
        if ((fieldName.equals("PercentCompleted") || fieldName.equals("RemainingEffort")) &&
        		APP.metadata().isTypeContainField(classApiName, "CompletnessDefinition"))
        {
            addFields.add("CompletnessDefinition");
        }
        return addFields;
    }

	/**
	 * The icon header depends on the type. Document uses FileType. Subclasses of WorkItem use
	 * TrackStatus as a round image and add ObjectPath as the bottom line. All other types use
	 * ObjectImage, with no class name set. The result of getSuperClassForType is compared with
	 * equals, so it must be non-null for non-Document types.
	 */
	public static ModuleViewDefinition createHeadersView(GenericEntity entity) {
		String typeName = typeNameFromId(entity.id());
		String typeDisplayProperty = APP.metadata().getTypeDisplayField(typeName);
		ModuleViewDefinition viewDefinition = new ModuleViewDefinition();
		MobileHeader iconField = new MobileHeader();
		if (typeName.equals("Document")) {
			iconField.fieldApiName = "FileType";
			iconField.classApiName = typeName;
		}
		else if (APP.metadata().getSuperClassForType(typeName).equals("WorkItem")) {
			iconField.fieldApiName = "TrackStatus";
			iconField.classApiName = typeName;
			iconField.headerType = MobileHeader.HeaderType.RoundObjectImage;

			viewDefinition.bottomPrimaryField = new MobileHeader();
			viewDefinition.bottomPrimaryField.fieldApiName = "ObjectPath";
			viewDefinition.bottomPrimaryField.classApiName = typeName;


		}
		else {
			iconField.fieldApiName = "ObjectImage";
		}
		viewDefinition.iconField = iconField;

		MobileHeader primaryFieldHeader = new MobileHeader();
		primaryFieldHeader.fieldApiName = typeDisplayProperty;
		primaryFieldHeader.classApiName = typeName;
		viewDefinition.primaryField = primaryFieldHeader;
		return viewDefinition;
	}
	
	/**
	 * Returns the name of the type's display field, not its value on this entity.
	 */
	public static String displayKeyForEntity(GenericEntity entity){
		String typeName = GenericEntityHelper.typeNameFromId(entity.id());
		String displayKey = APP.metadata().getTypeDisplayField(typeName);
		return displayKey;
	}
	
	/**
	 * Mirrors the per-header branch of fieldsAndRelationsForRetrieve but appends to the caller's
	 * list. When the display field is empty, the bare field name is used. References to User or
	 * ResourceEntity also request ".State", the field userIsDeleted reads.
	 */
	public static void addFieldToFields(String fieldName, String classApiName,List<String> fields) {

		FieldDescription field = APP.metadata().getField(fieldName, classApiName);
		
		if (field != null){
			if (field._PresentationType.equals(PresentationType.ReferenceToObject)) {
				String referenceType = APP.metadata().getFieldReferencedType(field);
				String displayFieldName = APP.metadata().getTypeDisplayField(referenceType);	
				
				if (displayFieldName != null && !displayFieldName.isEmpty()){
					fields.add(fieldName+"."+displayFieldName);
				}
				else{
					fields.add(fieldName);
				}
					
				if (referenceType.equals("User") || referenceType.equals("ResourceEntity")){
					fields.add(fieldName + ".State");
					
				}
				
			}
			else{
				fields.add(fieldName);
			}	
			
			fields.addAll(additionalFields(field,classApiName));
		}
		
	}
	
	/**
	 * Only User ids are checked, and a missing State counts as not deleted. StateType.valueOf
	 * throws IllegalArgumentException when the state string is not an enum constant name.
	 */
	public static boolean userIsDeleted(GenericEntity entity){
		String userType = typeNameFromId(entity.id());
		boolean result = false;
		if (userType.equals("User")){
			PickupValue state = entity.valueAs(PickupValue.class,"State");
			if (state != null)
			{
				StateType stateType = StateType.valueOf(state.getValue());
				result = (stateType == StateType.Deleted);
			}	    				
		}
		
		return result;
	}
	
	/**
	 * The literal is the receiver of equals, so a null typeName simply returns null.
	 */
	public static String resolveTypeNameForNewLink(String typeName){
    	if ("ManagerResourceLink".equals(typeName)){
    		
    		return "AdditionalManagerLink";
    	}
    	
    	return typeName;
    }
}
