/*
 * Pairs typed text with a picked option, such as the amount and unit that DurationValidator reads.
 */
package com.solvaza.clarizen.formComponents.formValues;

public class FormInputPickerValue{
	public String inputValue;
	public FormPickupValue pickupValue;
}
