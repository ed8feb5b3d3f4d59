/*
 * Gives timesheet durations a three-unit picker of minutes, hours and days, with Hours as the
 * default row. Picker results are turned into DurationValue objects.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.data.metadata.enums.DurationUnit;
import com.solvaza.clarizen.formComponents.formValues.FormInputPickerValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.valueConverters.NumberFormatter;
import com.solvaza.clarizen.valueTypes.DurationValue;

public class TimesheetDurationHandler extends DurationHandler {

	@Override
	protected FormPickupValueList getUnitsOfMeasure(boolean forInlineEditor) {
		
		FormPickupValueList result = new FormPickupValueList();
		
		result.add(editorObjectForUnit("Minutes", false, forInlineEditor));
		result.add(editorObjectForUnit("Hours", false, forInlineEditor));
		result.add(editorObjectForUnit("Days", false, forInlineEditor));
		
		return result;
	}

    /**
     * Converts editor-returned value to a value that the current formHandler works with.
     * For example string value to duration value.
     */
    @Override
    public Object convertEditorValue(Object value){
        // The value must be a FormInputPickerValue; any other type throws ClassCastException.
        FormInputPickerValue fiValue = (FormInputPickerValue)value;

        // Empty input gives a null amount; otherwise the text is normalized by NumberFormatter
        // before Double.valueOf. DurationUnit.valueOf throws if the picked value names no
        // constant.
        return new DurationValue( fiValue.inputValue.length() > 0 ?
                            Double.valueOf(NumberFormatter.convertToDefaultFormat(fiValue.inputValue)) : null,
            DurationUnit.valueOf(fiValue.pickupValue.value)
        );
    }

    @Override
    protected int getDefaultUnitRow() {
        // Row 1 of the list from getUnitsOfMeasure is Hours.
        return 1;
    }

}
