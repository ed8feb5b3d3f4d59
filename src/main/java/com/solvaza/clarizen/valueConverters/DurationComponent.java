/*
 * Translates durations between DurationValue objects, short unit labels and two string encodings.
 * One is a control value, where a leading "c" marks a consecutive duration; the other is a filter
 * string "amount#unit#type". buildUniqueValue and toServerObject are inverses on the prefix, as
 * are toFilterServerString and unitFullDisplayFromFilter on the filter string. Unit labels live in
 * a static map that is filled on first use.
 */
package com.solvaza.clarizen.valueConverters;

import com.solvaza.clarizen.data.metadata.enums.DurationType;
import com.solvaza.clarizen.data.metadata.enums.DurationUnit;
import com.solvaza.clarizen.valueTypes.DurationValue;

import java.util.HashMap;
import java.util.Map;

public class DurationComponent {
	/**
	 * Stays null until the first unitShortDisplay call fills it through initUnitDisplays.
	 */
	private static Map<DurationUnit, String> unitDisplays;
	private static String CONSECUTIVE_PREFFIX = "c"; // prefix marking a consecutive duration unit
	private static String SEPARATOR = "#";
	
	/**
	 * Example: a consecutive duration in Days gives "cd", and a default one in Hours gives "h".
	 */
	public static String unitShortDisplay(DurationValue value) {
		if (unitDisplays == null) {
			initUnitDisplays();
		}
		String unitDisplay = unitDisplays.get(value.getUnit());
		if (value.getDurationType() == DurationType.Consecutive) return CONSECUTIVE_PREFFIX + unitDisplay;
		else return unitDisplay;
	}
	
	private static void initUnitDisplays() {
		unitDisplays = new HashMap<DurationUnit, String>();
		unitDisplays.put(DurationUnit.Minutes, "min");
		unitDisplays.put(DurationUnit.Hours, "h");
		unitDisplays.put(DurationUnit.Days, "d");
		unitDisplays.put(DurationUnit.Weeks, "w");
		unitDisplays.put(DurationUnit.Months, "mo");
	}
	
	public static String buildUniqueValue(String unitValue, boolean consecutive) {
		if (consecutive) return CONSECUTIVE_PREFFIX + unitValue;
		else return unitValue; 
	}
	
	/**
	 * The prefix is stripped before the rest is looked up with DurationUnit.valueOf, so "cWeeks"
	 * yields Weeks with Consecutive; a name matching no constant throws IllegalArgumentException.
	 * A null or empty amount still keeps the unit and type, with a null value.
	 */
	public static DurationValue toServerObject(String value, String controlValue) {
		DurationType durationType;
		if (controlValue.startsWith(CONSECUTIVE_PREFFIX)) { 
			durationType = DurationType.Consecutive;
			controlValue = controlValue.substring(CONSECUTIVE_PREFFIX.length());
		}
		else durationType = DurationType.Default;
		
		if (value == null || value.equals("")) return new DurationValue(null, DurationUnit.valueOf(controlValue), durationType);
		// Commas become dots first, so "1,5" parses as 1.5; the amount is parsed as a double.
		double f = Double.valueOf(NumberFormatter.convertToDefaultFormat(value));
		return new DurationValue(f, DurationUnit.valueOf(controlValue), durationType);
	}

	/**
	 * Reads an "amount#unit#type" string: index 1 is the unit name, and index 2, when it holds
	 * Consecutive, adds that type in front. A string with fewer than two parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String unitFullDisplayFromFilter(String value) {
		String split[] = value.split(SEPARATOR);
		if (split.length > 2 && split[2].equals(DurationType.Consecutive.name()))
			return DurationType.Consecutive + " " + split[1];
		return split[1];
	}

	public static String unitFullDisplayFromFilter(DurationValue val) {
		if (val.getDurationType().equals(DurationType.Consecutive)) return DurationType.Consecutive + " " + val.getUnit();
		return val.getUnit().name();
	}
	
	/**
	 * Example: ("2,5", "cDays") returns "2.5#Days#Consecutive"; without the prefix the type
	 * written is Regular, not Default.
	 */
	public static String toFilterServerString(String valueString, String unitValue) {
		String type;
		if (unitValue.startsWith(CONSECUTIVE_PREFFIX)) { 
			type = DurationType.Consecutive.name();
			unitValue = unitValue.substring(CONSECUTIVE_PREFFIX.length());
		} 
		else type = DurationType.Regular.name();
		return NumberFormatter.convertToDefaultFormat(valueString) + SEPARATOR + unitValue + SEPARATOR + type;
	}
}
