/*
 * Builds percent-complete filter shortcuts from the CompletenessRole pickup values in the app
 * metadata and converts between a chosen shortcut and a map-shaped filter value. getFilterValue
 * wraps a shortcut key as {collection: [{data: key}]}, and getShortcutFromFilterValue unwraps that
 * same shape, so a key survives a round trip. getFilterValueType names the value type that goes
 * with it. Custom entries open FilterNumberActivity with a numeric validator.
 */
package com.solvaza.clarizen.filtering.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.filtering.editorsActivities.FilterNumberActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.validators.NumericValidator;
import com.solvaza.clarizen.valueTypes.ShortcutValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PercentCompleteShortcutsHandler extends Handler implements FilterShortcutsActivity.Listener {

    public PercentCompleteShortcutsHandler ()
    {

    }

    /**
     * Both the key and the label of each metadata pickup are used as given, so the order and count
     * of entries follow the metadata. Custom is appended after them.
     */
    public ArrayList<ShortcutValue> getShortcuts(Context context)
    {
        ArrayList<ShortcutValue> shortcuts = new ArrayList<ShortcutValue>();
        for (PickupValueDescription desc : APP.metadata().getTypeDescription("CompletenessRole").pickups)
        {
            shortcuts.add(new ShortcutValue(desc.value, desc.description));
        }
        shortcuts.add(new ShortcutValue("Custom", context.getResources().getString(R.string.Custom)));

        return shortcuts;
    }

    public FormPickupValueList getOperatorTypes(Context context)
    {
        FormPickupValueList operators = new FormPickupValueList();
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BETWEEN),context.getResources().getString(R.string.FilterOperatorBetween)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BETWEEN),context.getResources().getString(R.string.FilterOperatorNonBetween)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK),context.getResources().getString(R.string.FilterOperatorBlank)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK),context.getResources().getString(R.string.FilterOperatorNonBlank)));
        return operators;
    }

    /**
     * The value must be a non-null map. A missing collection, or one holding zero or several
     * entries, yields null, meaning no single shortcut matches. With {collection: [{data: "X"}]}
     * the result is "X".
     */
    public String getShortcutFromFilterValue(Object value)
    {
        Map<String,Object> valueMap = (Map<String,Object>)value;
        ArrayList<Map<String,String>> sets = (ArrayList<Map<String,String>>)valueMap.get("collection");
        if (sets != null && sets.size() == 1)
        {
            return sets.get(0).get("data");
        }
        else
        {
            return null;
        }

    }

    /**
     * Passes 0 and 100 to the numeric validator, matching the percent range, and preselects
     * between as the operator. Unlike the date handler, no operator list is attached.
     */
    public Intent createFilterEditorViewActivity(FilterShortcutsActivity shortcutsActivity)
    {
        Intent intent = new Intent(shortcutsActivity, FilterNumberActivity.class);
        intent.putExtra("filter",shortcutsActivity.filter);
        intent.putExtra("defaultOperator", Constants.FILTER_OPERATOR_BETWEEN);
        intent.putExtra("validator",new NumericValidator(0,100,null));
        return intent;
    }
    /**
     * Any key, including Custom, is wrapped in a one-element collection, which is the shape
     * getShortcutFromFilterValue reads back.
     */
    public Object getFilterValue (String shortcutValue)
    {
            Map<String,Object> map = new HashMap<String,Object>();

            Map<String,String> item = new HashMap<String,String>();
            item.put("data",shortcutValue);

            ArrayList<Map<String,String>> collection = new ArrayList<Map<String,String>>();
            collection.add(item);

            map.put("collection",collection);
            return map;
    }
    /**
     * Returns the same type name whatever key is passed.
     */
    public String getFilterValueType (String shortcutValue)
    {
        return "BCS.Presentation.View.PercentCompleteFilterValue,BCS.Presentation.GenericLogic";
    }
}
