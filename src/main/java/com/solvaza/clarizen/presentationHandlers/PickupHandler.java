/*
 * Presents pick-list values, held as PickupValue objects with a type name and a value, in icons,
 * list text and picker form fields. List text comes from metadata: a type named "Class" maps to
 * that type's label, any other type to the pickup's displayValue, and a missing description gives
 * null. Form setup loads the choices for the field's reference type and definedIn class, then
 * marks the row matching the current value. The editor's FormPickupValue is turned back into a
 * PickupValue by splitting its id, and toServerValue builds a "/type/value" string from it.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.util.Log;
import android.widget.ImageView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.SystemPreferences;
import com.solvaza.clarizen.callbacks.RetrieveImageForEntityCallback;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.helpers.FormPickupHelper;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ObjectImageHelper;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.List;

public class PickupHandler extends BasePickupHandler<PickupValue, FormPickerField> 
{
	private ObjectImageControl imageView;
	
	public PickupHandler()
	{
	}
	
	/**
	 * Tries three sources in order: an icon registered for the value as a constant, then a typed
	 * system icon in white or black according to whiteSystemImage, and only when both give no
	 * positive index does it ask data access to retrieve the image into objectImage.
	 */
	public void setImageValueToImageView(GenericEntity entity, Object valueObject, ObjectImageControl objectImage, boolean whiteSystemImage)
	{
		if(valueObject != null)
		{
			String value = "";
			// Gson parses raw JSON objects into LinkedTreeMap, so for those the "id" entry
			// supplies the lookup key; a PickupValue supplies it through toString.
			if(valueObject instanceof LinkedTreeMap)
			{
				LinkedTreeMap pickupValue = (LinkedTreeMap) valueObject;
				value = pickupValue.get("id").toString();
			}
			else if(valueObject instanceof PickupValue)
			{
				value = ((PickupValue)valueObject).toString();
			}
			
			int systemIconIndex = APP.systemPreferences().iconForConstant(value);
			if(systemIconIndex > 0)
			{
				objectImage.setObjectImageBackgroundAndIcon(systemIconIndex, ObjectImageHelper.getSystemIconForEntityWithColorValue(entity, null, value));
				
				
			}		
			else
			{
				systemIconIndex = APP.systemPreferences().iconForTypeWithValue(value, whiteSystemImage ? SystemPreferences.SystemIconColor.SystemIconColorWhite.toString() : SystemPreferences.SystemIconColor.SystemIconColorBlack.toString());
		
				if(systemIconIndex > 0)
				{
					objectImage.setObjectImageBackgroundAndIcon(systemIconIndex, ObjectImageHelper.getSystemIconForEntityWithColorValue(entity, null, value));
				}
				else
				{
					this.imageView = objectImage;
					APP.dataAccess().retrieveImageForEntity(objectImage, value, new RetrieveImageForEntityCallback(), null);
				}
			}
		}
	}
	
	/**
	 * Variant for a plain ImageView that skips the preference lookups and the retrieval, and sets
	 * the entity-colored system icon resource for the key directly.
	 */
	public void setImageValueToImageView(GenericEntity entity, Object valueObject, ImageView imageView)
	{
		if(valueObject != null)
		{
			String value = "";
			if(valueObject instanceof LinkedTreeMap)
			{
				LinkedTreeMap pickupValue = (LinkedTreeMap) valueObject;
				value = pickupValue.get("id").toString();
			}
			else if(valueObject instanceof PickupValue)
			{
				value = ((PickupValue)valueObject).toString();
			}
            
			imageView.setImageResource(ObjectImageHelper.getSystemIconForEntityWithColorValue(entity, null, value));
		}
	}
	
	@Override
	protected String getListValueDisplayInt(PickupValue value, final MobileHeader header, final GenericEntity entity)
	{
		return getPickupDisplay(value);	
	}

	protected String getPickupDisplay(PickupValue value) 
	{
		String string = "";
		String type = value.getTypeName();
		// For the "Class" type the value is looked up as a type name, so the text is that type's
		// label instead of a pickup description.
		if(type.equals("Class"))
		{
			TypeDescription typeDescription = APP.metadata().getTypeDescription(value.getValue());
			if(typeDescription != null)
				string = typeDescription.label;
			else
				string = null;
		}
		else
		{
			PickupValueDescription pickupValueDescription = APP.metadata().getPickupValue(type, value.getValue());
			if(pickupValueDescription != null)
				string= pickupValueDescription.displayValue;
			else
				string = null;
		}
		return string;
	}
	
	@Override
	public void initializeFormField(FormPickerField formPickupField, String label, GenericEntity entity, boolean readOnly)
	{
		// additionalData must be a HashMap; its "definedIn" entry narrows the pickup choices
		// loaded below.
		HashMap additionalData = (HashMap)formPickupField.additionalData;
		
		// MobileFieldDescription: [{"definedIn":"Project","definedInType":null,"readonly":"false","deleteField":"true","apiName":"Priority","name":"Priority","type":"PickList","unit":null,"typeName":"Priority"}
		Log.i("PickupHandler", formPickupField.referenceType);
    	String definedInType = (String)additionalData.get("definedIn");
    	// getFormFieldValue returns "" or "?ERROR" when there is no usable value; neither is a
    	// PickupValue, so those cases take the else branch with empty text.
    	Object pickupValueObj = getFormFieldValue(entity, formPickupField);
        
		List<FormPickupValue> pickups = FormPickupHelper.getPickupValues(formPickupField.referenceType, definedInType);
		if(pickupValueObj instanceof PickupValue)
		{		
			PickupValue pickupValue = (PickupValue)pickupValueObj;
			// Row of the current value among the choices; see getSelectedCurrencyRow for what
			// happens when nothing matches.
			int	selected = getSelectedCurrencyRow( pickupValue,  pickups);
			formPickupField.initialize(label, getPickupDisplay(pickupValue), readOnly, pickups, selected);
		}
		else
		{
			// With no current PickupValue the field starts with empty text and -1 passed as the
			// selected row.
			formPickupField.initialize(label, "", readOnly, pickups, -1);
		}
	}
	@Override
	public Object convertEditorValue(Object editorValue)
	{
		// The editor value must be a FormPickupValue whose value is an id; typeNameFromId and
		// valueFromId split it into the new PickupValue's type and value. A null editor value
		// yields null.
		FormPickupValue pickup = (FormPickupValue) editorValue;
		if(pickup != null)
		{
			String typeName = GenericEntityHelper.typeNameFromId(pickup.value);
			return new PickupValue(typeName, GenericEntityHelper.valueFromId(pickup.value));
		}else
			return null;
	}

	/**
	 * Linear scan that compares each choice's displayValue with the value's raw value. The first
	 * equal entry wins, and with no match or an empty list row 0 is returned.
	 */
	private int getSelectedCurrencyRow(PickupValue pickupValue, List<FormPickupValue> pickups)
	{
		for(int i=0; i<pickups.size();i++)
		{
			if(pickups.get(i).displayValue.equals(pickupValue.getValue()))
				return i;
		}
		return 0;
	}
	
	@Override
    public String toServerValue(PickupValue value)
	{
		// Values that already contain '/' are sent as they are; others get the "/type/value" form.
    	String pickupRequestValue = null;
    	// With type name "Priority" and value "High", the else branch yields "/Priority/High".
    	if(value.getValue().contains("/"))
    		pickupRequestValue = value.getValue();
    	else
    		pickupRequestValue = "/" + value.getTypeName() + "/" + value.getValue();
    	
        return pickupRequestValue;
    }

}
