/*
 * Supplies the shortcut choices, the operator list and the custom-editor intent for date filters,
 * implementing the shortcuts activity's listener interface. getShortcuts and getOperatorTypes
 * build fresh lists from localized resources on each call. createFilterEditorViewActivity hands
 * the activity's filter, together with that same operator list, to FilterDateActivity. No state is
 * kept between calls, and the value-mapping methods return null for every input.
 */
package com.solvaza.clarizen.filtering.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.filtering.editorsActivities.FilterDateActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.valueTypes.ShortcutValue;

import java.util.ArrayList;

public class DateShortcutsHandler extends Handler implements FilterShortcutsActivity.Listener{

    public DateShortcutsHandler ()
    {

    }

    /**
     * The first argument of each entry is a fixed key and the second is the label read from the
     * context's resources, so only the labels vary with the locale. Custom is added last, after
     * the five named periods.
     */
    public ArrayList<ShortcutValue> getShortcuts(Context context)
    {
        ArrayList<ShortcutValue> shortcuts = new ArrayList<ShortcutValue>();

        shortcuts.add(new ShortcutValue("Today", context.getResources().getString(R.string.Today)));
        shortcuts.add(new ShortcutValue("ThisWeek", context.getResources().getString(R.string.ThisWeek)));
        shortcuts.add(new ShortcutValue("NextWeek", context.getResources().getString(R.string.NextWeek)));
        shortcuts.add(new ShortcutValue("ThisMonth", context.getResources().getString(R.string.ThisMonth)));
        shortcuts.add(new ShortcutValue("NextMonth", context.getResources().getString(R.string.NextMonth)));
        shortcuts.add(new ShortcutValue("Custom", context.getResources().getString(R.string.Custom)));

        return shortcuts;
    }

    /**
     * Four operators are offered, each keyed by the decimal string of its constant because the
     * pickup list stores string keys; for example, a constant of 100 becomes the key "100". The
     * labels come from the context's resources.
     */
    public FormPickupValueList getOperatorTypes(Context context)
    {
        FormPickupValueList operators = new FormPickupValueList();
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BETWEEN),context.getResources().getString(R.string.FilterOperatorBetween)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BETWEEN),context.getResources().getString(R.string.FilterOperatorNonBetween)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK),context.getResources().getString(R.string.FilterOperatorBlank)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK),context.getResources().getString(R.string.FilterOperatorNonBlank)));
        return operators;
    }

    public String getShortcutFromFilterValue(Object value)
    {
        return null;
    }
    /**
     * The custom editor gets the current filter, between as the preselected operator, and the
     * operator list built here with the activity as its context. That list therefore matches what
     * the shortcuts screen offers.
     */
    public Intent createFilterEditorViewActivity(FilterShortcutsActivity shortcutsActivity)
    {
        Intent intent = new Intent(shortcutsActivity,FilterDateActivity.class);
        intent.putExtra("filter",shortcutsActivity.filter);
        intent.putExtra("defaultOperator", Constants.FILTER_OPERATOR_BETWEEN);
        intent.putExtra("p_operatorTypes",getOperatorTypes(shortcutsActivity));
        return intent;
    }
    public Object getFilterValue (String shortcutValue)
    {
        return null;
    }
    public String getFilterValueType (String shortcutValue)
    {
        return null;
    }

}
