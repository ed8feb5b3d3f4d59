/*
 * Holds a duration amount with its unit and whether the duration is default or consecutive. Both
 * shorter constructors set the type to Default, so the type is null only when null is passed to
 * the three-argument constructor or the setter. The amount may be null for an empty entry, as
 * DurationComponent.toServerObject produces.
 */
package com.solvaza.clarizen.valueTypes;

import com.solvaza.clarizen.data.metadata.enums.DurationType;
import com.solvaza.clarizen.data.metadata.enums.DurationUnit;

import java.io.Serializable;

public class DurationValue implements Serializable {
	private Double value;
	private DurationUnit unit;
	private DurationType durationType;

	public DurationValue() {
		this.durationType = DurationType.Default;
	}
	
	public DurationValue(Double value, DurationUnit unit) {
		this.value = value;
		this.unit = unit;
		this.durationType = DurationType.Default; 
	}
	
	public DurationValue(Double value, DurationUnit unit, DurationType type) {
		this.value = value;
		this.unit = unit;
		this.durationType = type;
	}

	public Double getValue() {
		return value;
	}
	
	public void setUnit(DurationUnit unit) {
		this.unit = unit;
	}
	
	public DurationType getDurationType() {
		return durationType;
	}
	
	public void setDurationType(DurationType durationType) {
		this.durationType = durationType;
	}
	
	public DurationUnit getUnit() {
		return unit;
	}
}
