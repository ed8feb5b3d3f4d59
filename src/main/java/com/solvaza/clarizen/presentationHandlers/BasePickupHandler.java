/*
 * Base handler for pickup-list fields: it chooses the filter editor and turns a filter's stored
 * pickup ids into readable labels. getFilterValueDisplay reads the "collection" list from the
 * filter value and passes each entry's "data" id to getPickupDisplay. It then joins the results
 * with ", ". getPickupDisplay splits the id with GenericEntityHelper into a type name and a value,
 * and looks up a type label when the type is "Class" and a pickup display value otherwise.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.editorsActivities.FilterPicklistActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterPredefinedPickuplistActivity;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class BasePickupHandler<T, V> extends  PresentationHandler<T, V>
{
	@Override
	public Intent getFilterEditorActivity(Context in_context, MobileFieldFilter in_filter)
	{
		Intent retVal = null;         
		// Predefined filters open the predefined pickup editor and receive the field api name as
		// the "fieldName" extra; other filters open the general picklist editor with no extras.
		if(in_filter.isPredefined)
		{
			retVal = new Intent(in_context, FilterPredefinedPickuplistActivity.class);
			retVal.putExtra("fieldName", in_filter.fieldApiName);
		}
		else
		{
			retVal = new Intent(in_context, FilterPicklistActivity.class);
		}
		return retVal;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String getFilterValueDisplay(MobileFieldFilter in_filter, Context in_context)
	{
		List<String> retVal = new ArrayList<String>();
		// The filter value must be a Map whose "collection" entry is a list of maps, each with a
		// String "data" id.
		ArrayList<Map<String, Object>> pickups = (ArrayList<Map<String, Object>>) ((Map<String, Object>) in_filter.value).get("collection");
		for (int i = 0; i < pickups.size(); i++) 
		{
			retVal.add(getPickupDisplay((String)pickups.get(i).get("data")));
		}
		
		return StringUtils.join(retVal, ", ");
	}
	
	private String getPickupDisplay(String p_pickup)
	{
		String retVal = "";
		String typeName = GenericEntityHelper.typeNameFromId(p_pickup);
		String pickupValue = GenericEntityHelper.valueFromId(p_pickup);
		if (typeName.equals("Class"))
		{
			retVal = APP.metadata().getTypeLabel(pickupValue);
		}
		else
		{
			PickupValueDescription  pickup = APP.metadata().getPickupValue(typeName, pickupValue);
			// A pickup that metadata does not know yields an empty string, which still takes its
			// place in the joined text.
			if (pickup != null)
			{
					retVal = pickup.displayValue;
			}
		}
		return retVal;
	}
    
	@Override
	public int layout_resource() {
		return R.layout.form_tap_field;
	}
}
