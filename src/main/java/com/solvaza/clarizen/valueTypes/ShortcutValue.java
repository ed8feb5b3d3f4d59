/*
 * Pairs a type name with its display text; both are fixed at construction, and this class is not
 * Serializable.
 */
package com.solvaza.clarizen.valueTypes;

public class ShortcutValue {
	private String type;
	private String displayValue;
	
	public ShortcutValue(String type, String displayValue) {
		this.type = type;
		this.displayValue = displayValue;
	}

	public String getTypeName() {
		return type;
	}

	public String getDisplayValue() {
		return displayValue;
	}
}
