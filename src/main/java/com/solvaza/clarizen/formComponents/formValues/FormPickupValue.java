/*
 * Serializable option for a pickup field: value holds the key, for example "/State/v1" from
 * FormPickupHelper, and displayValue holds the label. shortDisplayValue stays null with the
 * two-argument constructor.
 */
package com.solvaza.clarizen.formComponents.formValues;

import java.io.Serializable;

public class FormPickupValue implements Serializable {
	private static final long serialVersionUID = 46543453L;
	public String value;
	public String displayValue;
	public String shortDisplayValue;

	public FormPickupValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	public FormPickupValue(String value, String displayValue, String shortDisplayValue) {
		this.value = value;
		this.displayValue = displayValue;
		this.shortDisplayValue = shortDisplayValue;
	}
}
