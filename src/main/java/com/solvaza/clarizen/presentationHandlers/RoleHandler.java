/*
 * Handles role fields, which are read as plain Object values and filtered through the shortcuts
 * screen with RoleShortcutsHandler and no team panel. Filter text joins one label per collection
 * entry with ", ". Class relation ids give their relation's role label and other ids give a
 * SpecialRole pickup description. Entries matching neither show "Subscriber" when the id contains
 * "Subscription List" and are otherwise left out.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RoleHandler extends PresentationHandler<Object, Object>
{
	public RoleHandler()
	{
		super();
	}
	
	public String getFilterValueDisplay(com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter mobileFieldFilter, Context context)
	{
		List<String> items = new ArrayList<String>();
		List<Map<String, String>> collection = ((Map<String, ArrayList<Map<String, String>>>)mobileFieldFilter.value).get("collection");
		for(int i=0; i<collection.size(); i++)
		{
			String dataStr = collection.get(i).get("data");
			if(GenericEntityHelper.typeNameFromId(dataStr).equals("ClassRelation"))
			{
				// For ClassRelation ids the value part is the class and the relation name joined
				// by "#", so index 0 becomes the class and index 1 the name passed to getRelation.
				String fieldApiNameAndDefinedIn = GenericEntityHelper.valueFromId(dataStr);
	    		String[] separated = fieldApiNameAndDefinedIn.split("#");
	    		RelationDescription relation = APP.metadata().getRelation(separated[1], separated[0]);
	    		items.add(relation.roleLabel);
			}
			else
			{
				// Other ids are looked up whole as SpecialRole pickups; if none is found, only the
				// text check below can still add a label.
				PickupValueDescription obj = APP.metadata().getPickupValue("SpecialRole", dataStr);
				if(obj != null)
	    	    {
					items.add(obj.description);
	    	    }
				else if(dataStr.contains("Subscription List"))
				{
					items.add("Subscriber");				
				}
			}
	    }

		return StringUtils.join(items, ", ");
	}
	
	public int getFilterDefaultOperator()
	{
		return Constants.FILTER_OPERATOR_IN;
	}
	
	public Intent getFilterEditorActivity(Context context, final MobileFieldFilter mobileFieldFilter)
	{
    	Intent intent = new Intent(context, FilterShortcutsActivity.class);
    	intent.putExtra("shortcutsHandlerClassName", "RoleShortcutsHandler");
    	intent.putExtra("hasTeamPanel", false);
    	return intent;
	}
}
