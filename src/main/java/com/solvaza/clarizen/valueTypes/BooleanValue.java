package com.solvaza.clarizen.valueTypes;

import java.io.Serializable;

public class BooleanValue implements Serializable {
	private boolean value;

	public BooleanValue() {}

	public BooleanValue(boolean value) {
		this.value = value;
	}

	/**
	 * The text is read as Boolean.parseBoolean does: "true" in any case is true, anything else false.
	 */
	public BooleanValue(String value) {
		this.value = Boolean.parseBoolean(value);
	}

	public boolean getValue() {
		return value;
	}
}
