/*
 * Offers user-reference filter shortcuts (Me, MyManager, MyDirectReports and Custom) with in, not
 * in, blank and not blank as the operators. Choosing Custom opens FilterRefToObjectActivity, with
 * User as the related type name and in as the default operator. The value-mapping methods return
 * null for every input, so this handler builds no filter value or value type from a shortcut key.
 */
package com.solvaza.clarizen.filtering.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.filtering.editorsActivities.FilterRefToObjectActivity;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.valueTypes.ShortcutValue;

import java.util.ArrayList;

public class RefToUserShortcutsHandler extends Handler implements FilterShortcutsActivity.Listener {

    public RefToUserShortcutsHandler ()
    {

    }

    /**
     * Keys are fixed identifiers, while labels come from the context's resources. Custom stays
     * last.
     */
    public ArrayList<ShortcutValue> getShortcuts(Context context)
    {
        ArrayList<ShortcutValue> shortcuts = new ArrayList<ShortcutValue>();

        shortcuts.add(new ShortcutValue("Me", context.getResources().getString(R.string.Me)));
        shortcuts.add(new ShortcutValue("MyManager", context.getResources().getString(R.string.MyManager)));
        shortcuts.add(new ShortcutValue("MyDirectReports", context.getResources().getString(R.string.MyDirectReports)));
        shortcuts.add(new ShortcutValue("Custom", context.getResources().getString(R.string.Custom)));

        return shortcuts;
    }

    /**
     * Operator keys are the decimal strings of the constants, which is the form the pickup list
     * stores. In and not in take the place of the range operators that the date and percent
     * handlers offer.
     */
    public FormPickupValueList getOperatorTypes(Context context)
    {
        FormPickupValueList operators = new FormPickupValueList();
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_IN), context.getResources().getString(R.string.FilterOperatorIn)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_IN),context.getResources().getString(R.string.FilterOperatorNonIn)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK),context.getResources().getString(R.string.FilterOperatorBlank)));
        operators.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK),context.getResources().getString(R.string.FilterOperatorNonBlank)));
        return operators;
    }

    public String getShortcutFromFilterValue(Object value)
    {
        return null;
    }

    /**
     * Only the filter, the default operator and the related type name travel to the editor. No
     * operator list is attached, unlike the date handler.
     */
    public Intent createFilterEditorViewActivity(FilterShortcutsActivity shortcutsActivity)
    {
        Intent intent = new Intent(shortcutsActivity, FilterRefToObjectActivity.class);
        intent.putExtra("filter",shortcutsActivity.filter);
        intent.putExtra("defaultOperator", Constants.FILTER_OPERATOR_IN);
        intent.putExtra("relatedTypeName","User");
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
