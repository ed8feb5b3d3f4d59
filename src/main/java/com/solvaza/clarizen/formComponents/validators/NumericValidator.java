/*
 * Validates numeric text against a number format and an integer range. A value in
 * specialAllowedValues skips the format check. Any other value must match a pattern chosen by
 * integerOnly and the user's decimal separator. The text is then converted by NumberFormatter, any
 * "?" is removed, and the float is compared with the bounds, which are inclusive.
 */
package com.solvaza.clarizen.formComponents.validators;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.enums.NumericFormat;
import com.solvaza.clarizen.formComponents.formValues.FormInputPickerValue;
import com.solvaza.clarizen.valueConverters.NumberFormatter;

import java.io.Serializable;
import java.util.List;

public class NumericValidator extends BaseFieldValidator implements Serializable {
	public boolean integerOnly;
	public String rangeErrorAdditionalString;
	private List<String> specialAllowedValues;
	private int minimumValue;
	private int maximumValue;

	public NumericValidator(int minimum, int maximum, List<String> specialAllowedValues) {
		this.minimumValue = minimum;
		this.maximumValue = maximum;
		this.specialAllowedValues = specialAllowedValues;
	}

	@Override
	public String validate(Object value) {
		// Accepts either a FormInputPickerValue, whose inputValue is used, or a plain String.
		boolean formValue = value instanceof FormInputPickerValue;
		String inputValue;
		if (formValue) {
			inputValue = ((FormInputPickerValue) value).inputValue;
		} else {
			inputValue = (String) value;
		}
		String formatError = null;
		boolean contains = false;
		if (specialAllowedValues != null) {
			for (String allowedValue : specialAllowedValues) {
				if (inputValue.equals(allowedValue)) {
					contains = true;
					break;
				}
			}
		}
		if (!contains) {
			formatError = isValidRegexString(inputValue, integerOnly);
		}
		if (formatError != null) {
			return formatError;
		}
		String converted = NumberFormatter.convertToDefaultFormat(formValue ? ((FormInputPickerValue) value).inputValue : (String) value);
		boolean containsPostfix = converted.contains("?");
		float number = Float.valueOf(containsPostfix ? converted.replace("?", "") : converted);
		String rangeErrorSuffix;
		// When set, the extra text is added after a space. For example, min 0, max 100, suffix
		// "hours" and input "150" give "must be less than 100 hours".
		if (rangeErrorAdditionalString == null) {
			rangeErrorSuffix = "";
		} else {
			rangeErrorSuffix = " " + rangeErrorAdditionalString;
		}
		if (number < minimumValue) {
			return "must be greater than " + minimumValue + rangeErrorSuffix;
		}
		if (number > maximumValue) {
			return "must be less than " + maximumValue + rangeErrorSuffix;
		}
		return null; //valid
	}

	public static String isValidRegexString(String input, boolean integerOnly) {
		String pattern;
		if (integerOnly) {
			pattern = "^[-+]?\\d+$";
		} else {
			// numericFormat is 1-based: a setting of 1 selects the first NumericFormat constant.
			NumericFormat format = NumericFormat.values()[APP.userSettings().numericFormat -1];
			switch (format) {
				case NumericFormatDecimalComma:
				case NumericFormatThousandsDotDecimalComma:
					// Thousands separators are not accepted and a digit must follow the separator:
					// "1,5" and ",5" match, while "5," and "1.000,5" do not.
					pattern = "^[-+]?[0-9]*\\,?[0-9]+$";
					break;
				default:
					pattern = "^[-+]?[0-9]*\\.?[0-9]+$";
					break;
			}
		}
		if (!input.matches(pattern)) {
			if (integerOnly) {
				return "must be a whole number";
			} else {
				return "must be a number";
			}
		}
		return null;
	}
}
