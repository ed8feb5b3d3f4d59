/*
 * Holds a pickup's type name and value, given directly or split out of an entity id by
 * GenericEntityHelper.
 */
package com.solvaza.clarizen.valueTypes;

import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.io.Serializable;

public class PickupValue implements Serializable {
	private String type;
	private String value;
	
	public PickupValue() {}
	
	public PickupValue(String entityId) {
		type = GenericEntityHelper.typeNameFromId(entityId);
		value = GenericEntityHelper.valueFromId(entityId);
	}
	
	public PickupValue(String typeName, String value) {
		this.type = typeName;
		this.value = value;
	}
	
	public String getTypeName() {
		return type;
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		if (value.contains("/") )
			return value;
		else
			return GenericEntityHelper.entityIdForType(type, value);
	}
}
