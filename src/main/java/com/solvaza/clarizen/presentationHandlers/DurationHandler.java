/*
 * Presents duration values as a number plus a unit. List cells show the number formatted with the
 * field's decimal places, followed by a short unit and a completeness suffix. Forms use an
 * input-picker whose ten units are built by getUnitsOfMeasure: five regular units, then the same
 * five as consecutive. The stored unit and duration type choose the selected row. Edited text and
 * the chosen unit value are turned into a server object. Filters show a from/to range with a unit
 * and open a duration filter editor that receives the unit list and the default row.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.enums.DisplayType;
import com.solvaza.clarizen.data.metadata.enums.DurationType;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.filtering.editorsActivities.FilterDurationActivity;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormInputPickerValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.formComponents.validators.BaseFieldValidator;
import com.solvaza.clarizen.formComponents.validators.DurationValidator;
import com.solvaza.clarizen.helpers.CompletenessDefinitionHelper;
import com.solvaza.clarizen.valueConverters.DurationComponent;
import com.solvaza.clarizen.valueConverters.NumberFormatter;
import com.solvaza.clarizen.valueTypes.DurationValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DurationHandler extends PresentationHandler<DurationValue, FormInputPickerField>{

    public static final String UNIT_OF_MEASURE_MINUTES = "Minutes";
    public static final String UNIT_OF_MEASURE_HOURS = "Hours";
    public static final String UNIT_OF_MEASURE_DAYS = "Days";
    public static final String UNIT_OF_MEASURE_WEEKS = "Weeks";
    public static final String UNIT_OF_MEASURE_MONTHS = "Months";
    /**
     * getSelectedDurationRow looks for this prefix plus the unit name to find a consecutive entry,
     * so it has to match the values buildUniqueValue gives consecutive units; otherwise
     * consecutive durations fall back to the default row.
     */
    protected static final String PREFIX = "c";

    @Override
    protected String getListValueDisplayInt(DurationValue v, MobileHeader h, GenericEntity entity){


        // Decimal places come from the metadata of the header's field and class.
        int decimals = APP.metadata().getField(h.fieldApiName, h.classApiName).decimalPlaces;

        return NumberFormatter.format(v.getValue(), decimals, DisplayType.View) + DurationComponent.unitShortDisplay(v)
                + CompletenessDefinitionHelper.suffixForEntity(entity, h.fieldApiName);
    }

    @Override
    public void initializeFormField(FormInputPickerField formField, String title, GenericEntity genericEntity, boolean readOnly){
        Object value = getFormFieldValue(genericEntity, formField);

        Map additionalData = (HashMap)formField.additionalData;

        final List<FormPickupValue> unitsOfMeasure = getUnitsOfMeasure(true);
        // With the fixed ten-entry list this is false; only an override returning at most one unit
        // hides the picker.
        final boolean shouldHideList = unitsOfMeasure.size() <= 1;

        FieldDescription fieldDescription = APP.metadata().getField((String)additionalData.get("apiName"), (String)additionalData.get("definedIn"));

        // The validator is set before initialize, using field metadata looked up from
        // additionalData's apiName and definedIn.
        formField.validator = getFieldValidator(fieldDescription, genericEntity);

        if(value != null && value instanceof DurationValue){
            DurationValue durationValue = (DurationValue)value;
            // A duration with a null number still selects its unit row and shows an empty input.
            formField.initialize(title,
                    durationValue.getValue() == null ? "" : NumberFormatter.format(durationValue.getValue(),
                    fieldDescription.decimalPlaces, DisplayType.Editor), "Unit", getSelectedDurationRow(unitsOfMeasure, durationValue), readOnly, shouldHideList, unitsOfMeasure);

        }else{
            // A missing or non-duration value gives an empty input on the default row, 2, which is
            // regular Days in the base list.
            formField.initialize(title, "", "Unit", getDefaultUnitRow(), readOnly, shouldHideList, unitsOfMeasure);
        }
    }

    @Override
    public Object convertEditorValue(Object v){

        FormInputPickerValue value = (FormInputPickerValue)v;

        // The number and the unit are converted only when both are present; empty input text is
        // sent as "".
        if(value != null && value.inputValue != null && value.pickupValue != null){
            String serverInputValue = value.inputValue.length() > 0 ? NumberFormatter.convertToDefaultFormat(value.inputValue) : "";
            return DurationComponent.toServerObject(serverInputValue, value.pickupValue.value);
        }else{
            return super.convertEditorValue(value);
        }
    }

    /**
     * Starts from the default row and keeps it when no entry value matches, for example a unit
     * missing from the list.
     */
    private int getSelectedDurationRow(List<FormPickupValue> unitsOfMeasure, DurationValue durationValue){
        int ret = getDefaultUnitRow();

        for(int i =0; i<unitsOfMeasure.size(); i++){
            FormPickupValue pickupValue = unitsOfMeasure.get(i);
            // For example, a consecutive duration in hours looks for "c" + "Hours", while a
            // regular one looks for "Hours".
            String expectedValue = durationValue.getDurationType() == DurationType.Consecutive ? PREFIX + durationValue.getUnit().name() : durationValue.getUnit().name();

            if(pickupValue.value.equals(expectedValue)){
                ret = i;
                break;
            }
        }

        return ret;
    }

    public BaseFieldValidator getFieldValidator(FieldDescription fieldDescription, GenericEntity entity){

        // Custom fields get no special values. Others ask getSpecialAllowedValues, which returns
        // null here unless a subclass overrides it.
        if(fieldDescription.custom){
            return new DurationValidator(null);
        }else {
            List<String> specialValues = getSpecialAllowedValues(entity, fieldDescription.name);
            return new DurationValidator(specialValues);
        }

    }

    public List<String> getSpecialAllowedValues(GenericEntity entity, String fieldName){
        return null;
    }

    @Override
    public int layout_resource(){
        return R.layout.form_input_picker_field;
    }

    @Override
    public String getFilterValueDisplay(MobileFieldFilter filter, Context context){
        // filter.value must be a Map whose optional "from" and "to" strings hold a number before
        // the first "#".
        String from = (String)((Map)filter.value).get("from");
        String to = (String)((Map)filter.value).get("to");

        String fromStr = null;
        String toStr = null;
        String unit = null;

        if(from != null){
            // The unit display is taken from "from" when present and otherwise from "to", so a
            // range shows a single unit.
            fromStr = NumberFormatter.format(Double.valueOf(from.split("#")[0]), -1, DisplayType.View);
            unit = DurationComponent.unitFullDisplayFromFilter(from);
        }

        if(to != null){
            toStr = NumberFormatter.format(Double.valueOf(to.split("#")[0]), -1, DisplayType.View);
            if(unit == null){
                unit = DurationComponent.unitFullDisplayFromFilter(to);
            }
        }

        // For example, with both bounds set the text is "fromStr - toStr unit"; with one bound it
        // reads "From ..." or "To ...".
        if(fromStr != null && toStr != null){
            return fromStr + " - " + toStr + " " + unit;
        }else if(fromStr != null) {
            return  "From " + fromStr + " " + unit;
        }else if(toStr != null) {
            return "To " + toStr + " " + unit;
        }else{
            return "";
        }
    }

    @Override
    public Intent getFilterEditorActivity(Context context, MobileFieldFilter filterData){

        Intent ret = new Intent(context, FilterDurationActivity.class);
        // Built with forInlineEditor false, so the consecutive entries have empty headers.
        ret.putExtra("unitsOfMeasure", getUnitsOfMeasure(false));
        // The private defaultUnitRow returns 2, so an override of getDefaultUnitRow does not
        // change the filter editor's default.
        ret.putExtra("defaultUnitRow", defaultUnitRow());

        return ret;
    }

    protected FormPickupValueList getUnitsOfMeasure(boolean forInlineEditor){
        FormPickupValueList ret =  new FormPickupValueList();

        // Row indexes depend on this order: 0 to 4 are regular units and 5 to 9 are the
        // consecutive versions.
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_MINUTES, false, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_HOURS, false, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_DAYS, false, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_WEEKS, false, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_MONTHS, false, forInlineEditor));

        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_MINUTES, true, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_HOURS, true, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_DAYS, true, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_WEEKS, true, forInlineEditor));
        ret.add(editorObjectForUnit(UNIT_OF_MEASURE_MONTHS, true, forInlineEditor));

        return ret;
    }

    protected FormPickupValue editorObjectForUnit(String unit, boolean consecutive, boolean forInlineEditor){
        String display = "";
        String header = "";

        if(consecutive){
            // Consecutive entries show the duration type followed by the unit. Only the inline
            // editor gives them a short header such as "C. Hours".
            display =  DurationType.Consecutive + " " + unit;

            if(forInlineEditor){
                header = "C. "+ unit;
            }
        }else{
            // Regular units use the unit name as both the display text and the header.
            display = unit;
            header = display;
        }

       String value = DurationComponent.buildUniqueValue(unit, consecutive);

        return new FormPickupValue(value, display, header);
    }

    /**
     * Index into the getUnitsOfMeasure list; subclasses can override it to change the form's
     * starting unit.
     */
    protected int getDefaultUnitRow(){
        return 2;
    }

    private int defaultUnitRow(){
        return 2;
    }

    @Override
    public int getFilterDefaultOperator(){
        // Filters default to a between range, which matches the from/to display text.
        return Constants.FILTER_OPERATOR_BETWEEN;
    }
}
