/*
 * Handles role filters, whose only ready-made shortcut besides Custom is AnyRoleIndirect, with in
 * and not in as the operators. AnyRoleIndirect is encoded as a one-element collection map and
 * typed as a picklist filter value. getShortcutFromFilterValue recognizes exactly that shape.
 * Custom opens FilterRoleActivity, which receives the activity's type name and the hasTeamPanel
 * flag.
 */
package com.solvaza.clarizen.filtering.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.filtering.editorsActivities.FilterRoleActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.valueTypes.ShortcutValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoleShortcutsHandler extends Handler implements FilterShortcutsActivity.Listener {
    /**
     * Set by the owner before createFilterEditorViewActivity runs; it is only read there, where it
     * is forwarded to the role editor. It defaults to false.
     */
    public boolean hasTeamPanel;
    public RoleShortcutsHandler ()
    {

    }

    public ArrayList<ShortcutValue> getShortcuts(Context context)
    {
        ArrayList<ShortcutValue> shortcuts = new ArrayList<ShortcutValue>();
        shortcuts.add(new ShortcutValue("AnyRoleIndirect", context.getResources().getString(R.string.AnyRoleIndirect)));
        shortcuts.add(new ShortcutValue("Custom", context.getResources().getString(R.string.Custom)));
        return shortcuts;
    }

    public FormPickupValueList getOperatorTypes(Context context)
    {
        FormPickupValueList operators = new FormPickupValueList();
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_IN),context.getResources().getString(R.string.FilterOperatorIn)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_IN),context.getResources().getString(R.string.FilterOperatorNonIn)));
        return operators;
    }

    /**
     * The value must be a map whose collection is non-null and whose single entry has a data
     * string, otherwise a NullPointerException is thrown. Only a single AnyRoleIndirect entry maps
     * back to that key. {collection: [{data: "X"}]}, or any collection with two entries, gives
     * null.
     */
    public String getShortcutFromFilterValue(Object value)
    {
        ArrayList<Map<String,String>> sets = (ArrayList<Map<String,String>>)((Map<String,Object>)value).get("collection");
        if (sets.size() == 1)
        {
            if (sets.get(0).get("data").equals("AnyRoleIndirect"))
            {
                return "AnyRoleIndirect";
            }
        }
        return null;
    }

    public Intent createFilterEditorViewActivity(FilterShortcutsActivity shortcutsActivity)
    {
        Intent intent = new Intent(shortcutsActivity, FilterRoleActivity.class);
        intent.putExtra("filter",shortcutsActivity.filter);
        intent.putExtra("defaultOperator", Constants.FILTER_OPERATOR_IN);
        intent.putExtra("typeName",shortcutsActivity.typeName);
        intent.putExtra("hasTeamPanel",hasTeamPanel);
        return intent;
    }

    /**
     * Only AnyRoleIndirect produces a value, {collection: [{data: "AnyRoleIndirect"}]}; Custom and
     * any other key give null. The key must be non-null, or equals throws.
     */
    public Object getFilterValue (String shortcutValue)
    {
        if (shortcutValue.equals("AnyRoleIndirect"))
        {
            Map<String,Object> map = new HashMap<String,Object>();

            Map<String,String> item = new HashMap<String,String>();
            item.put("data",shortcutValue);

            ArrayList<Map<String,String>> collection = new ArrayList<Map<String,String>>();
            collection.add(item);

            map.put("collection",collection);
            return map;
        }
        else
        {
            return null;
        }

    }

    /**
     * Mirrors getFilterValue: a type name is returned only for the one key that yields a value.
     */
    public String getFilterValueType (String shortcutValue)
    {
        if (shortcutValue.equals("AnyRoleIndirect"))
        {
            return "BCS.Presentation.View.PicklistFilterValue,BCS.Presentation.GenericLogic";
        }
        else
        {
            return null;
        }
    }
}
