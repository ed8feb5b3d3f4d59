/*
 * Supplies duration editing for effort fields, with units from minutes up to months. For a
 * remaining-effort field whose entity has a positive completeness definition, it offers one extra
 * allowed value. The filter editor intent carries the same unit list built by
 * getUnitsOfMeasure(false), plus a default row chosen from a system setting.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.editorsActivities.FilterDurationActivity;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;

import java.util.ArrayList;
import java.util.List;

public class TimeEffort2Handler extends DurationHandler {

    @Override
    public List<String> getSpecialAllowedValues(final GenericEntity entity, final String fieldName) {

        // The null check on CompletnessDefinition comes before valueAs, so a missing value falls
        // through to null instead of being read as an Integer.
        if (fieldName.equals("RemainingEffort") && entity != null
                && entity.getValue("CompletnessDefinition") != null
                && entity.valueAs(Integer.class, "CompletnessDefinition") > 0) {


            return new ArrayList<String>() {
                {
                    add("0 ?");
                }};
        }


        // Any other field, a null entity, or a completeness definition of zero or less gets no
        // special values.
        return null;
    }

    // Hours row when effort is shown in hours, otherwise the days row.
    private int defaultUnitRow() {
        boolean nativeEffortHours = APP.systemSettings().valueAsBoolean("Show effort related time in Hours");
        // Rows index the list from getUnitsOfMeasure: row 1 is Hours and row 2 is Days.
        return nativeEffortHours ? 1:2;
    }

    @Override
    protected FormPickupValueList getUnitsOfMeasure(boolean forInlineEditor) {

        FormPickupValueList result = new FormPickupValueList();

        result.add(editorObjectForUnit("Minutes", false, forInlineEditor));
        result.add(editorObjectForUnit("Hours", false, forInlineEditor));
        result.add(editorObjectForUnit("Days", false, forInlineEditor));
        result.add(editorObjectForUnit("Weeks", false, forInlineEditor));
        result.add(editorObjectForUnit("Months", false, forInlineEditor));

        return result;
    }

    @Override
    public Intent getFilterEditorActivity(Context context, MobileFieldFilter fieldFilter) {
        Intent retVal = new Intent(context, FilterDurationActivity.class);

        FormPickupValueList unitsList = getUnitsOfMeasure(false);

        retVal.putExtra("unitsOfMeasure", unitsList );
        // Passes the row from the setting, so Hours or Days is selected within the unitsList sent
        // alongside it.
        retVal.putExtra("defaultUnitRow", defaultUnitRow());

        return retVal;
    }
}
