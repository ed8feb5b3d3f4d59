/*
 * Holds several pickup values that share one type.
 */
package com.solvaza.clarizen.valueTypes;

import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiPickupValue implements Serializable {
	private List<PickupValue> values;
	
	public MultiPickupValue() {
		this.values = new ArrayList<PickupValue>();
	}
	
	/**
	 * The id yields one type name and a value that is split on ";". Each piece becomes a
	 * PickupValue of that type: "a;b" gives two entries, and an empty value gives one entry
	 * holding an empty string.
	 */
	public MultiPickupValue(String entityId) {
		this();
		String type = GenericEntityHelper.typeNameFromId(entityId);
		String value = GenericEntityHelper.valueFromId(entityId);
		String [] ids = value.split(";");
		for (int i = 0, size = ids.length; i < size; i++) {
			values.add(new PickupValue(type, ids[i]));
		}
	}
	
	public MultiPickupValue(List<PickupValue> values) {
		this.values = values;
	}

	public List<PickupValue> getValues() {
		return values;
	}
}
