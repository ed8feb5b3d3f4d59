/*
 * Checks a duration entered as an amount plus a unit picked from a list. The amount must first
 * match the number pattern for the user's numeric format. A NumericValidator with a lower bound of
 * 0, an upper bound that depends on the unit and the given special values then checks the range.
 */
package com.solvaza.clarizen.formComponents.validators;

import com.solvaza.clarizen.data.metadata.enums.DurationUnit;
import com.solvaza.clarizen.formComponents.formValues.FormInputPickerValue;
import com.solvaza.clarizen.valueConverters.DurationComponent;

import java.util.List;

public class DurationValidator extends BaseFieldValidator {
	private List<String> specialAllowedValues;

	public DurationValidator(List<String> specialAllowedValues) {
		this.specialAllowedValues = specialAllowedValues;
	}

	@Override
	public String validate(Object value) {
		FormInputPickerValue fv = (FormInputPickerValue) value;
		String formatError = NumericValidator.isValidRegexString(fv.inputValue, false);
		if (formatError != null) {
			return formatError;
		}
		DurationUnit unit = DurationComponent.toServerObject(fv.inputValue, fv.pickupValue.value).getUnit();
		// upper bound of the duration, depending on its unit
		int maxValue = 0;
		if (unit.equals(DurationUnit.Minutes)) {
			maxValue = 100800000;
		} else if (unit.equals(DurationUnit.Hours)) {
			maxValue = 1680000;
		} else if (unit.equals(DurationUnit.Days)) {
			maxValue = 70000;
		} else if (unit.equals(DurationUnit.Weeks)) {
			maxValue = 17500;
		} else {
			maxValue = 2333;
		}
		String validationResult = new NumericValidator(0, maxValue, specialAllowedValues).validate(fv.inputValue);
		if (validationResult != null) {
			return validationResult;
		}
		return null;
	}
}
