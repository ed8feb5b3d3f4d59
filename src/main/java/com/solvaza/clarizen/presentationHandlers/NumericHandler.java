/*
 * Presents numeric fields as text inputs. List cells and form inputs format the number with the
 * field's decimal places and add a completeness suffix. A form field gets a NumericValidator
 * bounded by minValue and maxValue, with any special allowed values, and set to integer-only when
 * the field type is Integer. Edited text is converted to the default number format. Filters show a
 * from/to range and open a number filter editor that uses a validator of its own.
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
import com.solvaza.clarizen.data.metadata.enums.FieldType;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.filtering.editorsActivities.FilterNumberActivity;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.validators.NumericValidator;
import com.solvaza.clarizen.helpers.CompletenessDefinitionHelper;
import com.solvaza.clarizen.valueConverters.NumberFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumericHandler extends PresentationHandler<Double, FormInputField> {

    /**
     * The default bounds are the full int range; subclasses narrow the form validator by
     * overriding minValue and maxValue.
     */
    protected int minValue(){
        return Integer.MIN_VALUE;
    }

    protected int maxValue(){
        return Integer.MAX_VALUE;
    }

    @Override
    protected String getListValueDisplayInt(Double v, MobileHeader h, GenericEntity entity) {

        FieldDescription fieldDescription = APP.metadata().getField(h.fieldApiName, h.classApiName);
        return NumberFormatter.format(v, fieldDescription.decimalPlaces, DisplayType.View) + CompletenessDefinitionHelper.suffixForEntity(entity, h.fieldApiName);
    }

    @Override
    public void initializeFormField(FormInputField formField, String title, GenericEntity genericEntity, boolean readOnly){

        Map additionalData = (HashMap) formField.additionalData;
        FieldDescription fieldDescription = APP.metadata().getField((String)additionalData.get("apiName"), (String)additionalData.get("definedIn"));

        Object value = getFormFieldValue(genericEntity, formField);
        String stringValue = "";

        // A Double is formatted for the editor and gets the completeness suffix. A String is shown
        // as it is. Any other value leaves the input empty.
        if(value instanceof Double){
            stringValue = NumberFormatter.format((Double)value, fieldDescription.decimalPlaces, DisplayType.Editor) + CompletenessDefinitionHelper.suffixForEntity(genericEntity, fieldDescription.name);
        }else if(value instanceof String){
            stringValue = (String)value;
        }

        // Special values are null here unless a subclass overrides getSpecialAllowedValues.
        NumericValidator validator = new NumericValidator(minValue(), maxValue(), getSpecialAllowedValues(genericEntity, fieldDescription.name));
        if(fieldDescription.type == FieldType.Integer){
            validator.integerOnly = true;
        }

        formField.validator = validator;
        formField.initialize(title, stringValue, readOnly, 3);
    }

    protected List<String> getSpecialAllowedValues(GenericEntity entity, String fieldName){
        return null;
    }

    @Override
    public Object convertEditorValue(Object v){
        String value = (String)v;
        // The result is the converted text, not a parsed Double.
        return NumberFormatter.convertToDefaultFormat(value);
    }

    @Override
    public int layout_resource(){
        return R.layout.form_input_field;
    }

    @Override
    public String getFilterValueDisplay(MobileFieldFilter filter, Context context){
        String from = (String)((Map)filter.value).get("from");
        String to = (String)((Map)filter.value).get("to");

        String fromStr = null;
        String toStr = null;

        if(from != null){
            // Filter bounds are plain number strings, unlike duration filters, which have a "#"
            // part.
            fromStr = NumberFormatter.format(Double.valueOf(from), -1, DisplayType.View);
        }

        if(to != null){
            toStr = NumberFormatter.format(Double.valueOf(to), -1, DisplayType.View);
        }

        if(fromStr != null && toStr != null){
            return fromStr + " - " + toStr;
        }else if(fromStr != null) {
            return  "From " + fromStr;
        }else if(toStr != null) {
            return "To " + toStr;
        }else{
            return "";
        }
    }

    @Override
    public Intent getFilterEditorActivity(Context context, MobileFieldFilter filterData){

        FieldDescription fieldDescription = APP.metadata().getField(filterData.fieldApiName, filterData.classApiName);
        // The filter validator always uses the full int range and no special values, so overrides
        // of minValue and maxValue do not affect it.
        NumericValidator validator = new NumericValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, null);

        if(fieldDescription.type == FieldType.Integer){
            validator.integerOnly = true;
        }

        Intent ret = new Intent(context, FilterNumberActivity.class);
        ret.putExtra("validator", validator);

        return ret;
    }

    @Override
    public int getFilterDefaultOperator(){
        // Filters default to a between range, which matches the from/to display text.
        return Constants.FILTER_OPERATOR_BETWEEN;
    }
}
