/*
 * Handles percent-complete numeric fields by bounding editor input to 0..100 and adding one extra
 * allowed entry when the entity's CompletnessDefinition value is positive. That entry is never
 * sent to the server. Null editor values become the integer 0 and null field values become the
 * string "0". For filters it opens the shortcuts screen with PercentCompleteShortcutsHandler. When
 * the filter value holds a "collection" it shows that entry's description as a CompletenessRole
 * pickup, and otherwise it falls back to NumericHandler's display. Cells are drawn with a
 * ProgressBarView.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.entityRightSideView.ProgressBarView;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PercentCompleteHandler extends NumericHandler
{
	/**
	 * Extra value offered beside the numeric range; valueShouldBeSent matches it by its string
	 * form, so the editor must hand it back as this exact text for it to be held back.
	 */
	public final String specialAllowedValue = "100 ?";
	
	@Override
	public boolean valueShouldBeSent(Object value)
	{
		// Null values and the special entry are both dropped; every other value, including 0, is
		// sent.
		return value != null && !value.toString().equals(specialAllowedValue);
	}
	
	@Override
	public Object convertEditorValue(Object value)
	{
		// Never send null; if empty, send zero.
		if(value == null)
			return 0;
		else
			return super.convertEditorValue(value);
	}

	@Override
	protected List<String> getSpecialAllowedValues(GenericEntity entity, String fieldApiName) 
	{
		List<String> values = new ArrayList<String>();
		if(entity != null)
		{
			// A null, zero or negative CompletnessDefinition leaves the list empty, so only the
			// 0..100 range is accepted, and a null entity gives the same empty list.
			Integer completenessDefinition = entity.valueAs(Integer.class, "CompletnessDefinition");
			if(completenessDefinition != null && completenessDefinition > 0)
			{
				values.add(specialAllowedValue);
			}
		}
		
		return values;
	}
	
	@Override
	protected int maxValue() 
	{
		return 100;
	}
	
	@Override
	protected int minValue() 
	{
		return 0;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String getFilterValueDisplay(MobileFieldFilter mobileFieldFilter, Context context)
	{
		ArrayList<Map<String, String>> collection = ((Map<String, ArrayList<Map<String, String>>>)mobileFieldFilter.value).get("collection");
		if(collection != null)
		{
			// Only the first entry's "data" id is looked up, so a collection with several entries
			// still shows a single description.
			String pickupId = collection.get(0).get("data");
			return APP.metadata().getPickupValue("CompletenessRole", pickupId).description;
		}
		else
			return super.getFilterValueDisplay(mobileFieldFilter, context);
	}
	
	public Intent getFilterEditorActivity(Context context, MobileFieldFilter mobileFieldFilter)
	{
		Intent intent = new Intent(context, FilterShortcutsActivity.class);
		intent.putExtra("shortcutsHandlerClassName", "PercentCompleteShortcutsHandler");
		return intent;
	}
	
	public EntityCellDetailView createCellDetailView(Context context)
	{
    	return new ProgressBarView(context, null);
	}

	@Override
	public Object convertNullValue()
	{
		// Unlike convertEditorValue, which yields the integer 0, a missing field value is given as
		// the string "0".
		return "0";
	}
}
