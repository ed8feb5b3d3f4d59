/*
 * Handles money values for filters and currency pickers. Filter strings have the form
 * "amount#currency": toFilterServerString writes them and the two readers split them apart.
 * getCurrencies chooses the currencies a field offers from the field's currency mode in the app
 * metadata and from the user's settings. It turns each currency pickup description into a
 * FormPickupValue.
 */
package com.solvaza.clarizen.valueConverters;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.data.metadata.enums.MoneyObjectMode;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;

import java.util.ArrayList;
import java.util.List;

public class MoneyObject {
	private static final String SEPERATOR = "#";
	
	/**
	 * Index 0 is the amount. currencyFromFilterServerString reads index 1 and throws
	 * ArrayIndexOutOfBoundsException when the string has no "#".
	 */
	public static String valueFromFilterServerString(String filterString) {
		return filterString.split(SEPERATOR)[0];
	}
	
	public static String currencyFromFilterServerString(String filterString) {
		return filterString.split(SEPERATOR)[1];
	}
	
	public static String toFilterServerString(String val, String currency) {
		return NumberFormatter.convertToDefaultFormat(val) + SEPERATOR + currency;
	}
	
	/**
	 * Mode stays Managed unless both the field and entity names are given; then the field's
	 * metadata decides. Managed lists the user's managed currencies in their stored order, and a
	 * null list yields an empty result. Organization offers only the user's default currency. Any
	 * other mode lists every CurrencyType pickup.
	 */
	public static ArrayList<FormPickupValue> getCurrencies(String fieldApiName, String entityType, boolean writePreference) {
		ArrayList<FormPickupValue> ret = new ArrayList<FormPickupValue>();
		
		MoneyObjectMode mode = MoneyObjectMode.Managed;
		
		if (fieldApiName != null && entityType != null)
			mode = APP.metadata().getField(fieldApiName, entityType).currencyMode; 
		
		if (mode == MoneyObjectMode.Managed) {
			List<String> managedCurrencies = APP.userSettings().managedCurrencies;			
			if (managedCurrencies != null) {
				for (int i = 0; i < managedCurrencies.size(); i++) {
					 ret.add(getCurrencyPickerObject(APP.metadata().getPickupValue("CurrencyType", managedCurrencies.get(i)), writePreference));
				}
			}
		} else if (mode == MoneyObjectMode.Organization) {
			ret.add(getCurrencyPickerObject(APP.metadata().getPickupValue("CurrencyType", APP.userSettings().defaultCurrency), writePreference));
		} else {
			List<PickupValueDescription> values = APP.metadata().getTypeDescription("CurrencyType").pickups;
			for (int i = 0; i < values.size(); i++) {
				 ret.add(getCurrencyPickerObject(values.get(i), writePreference));
			}
		}
		
		return ret;
	}

	/**
	 * The label reads "description (displayValue)"; the third argument is the display value when
	 * writePreference is set and an empty string otherwise.
	 */
	private static FormPickupValue getCurrencyPickerObject(PickupValueDescription val, boolean writePreference) {
		String currency = val.description + " (" + val.displayValue + ")";
		 return new FormPickupValue(val.value, currency, writePreference?val.displayValue:"");
	}
	
}
