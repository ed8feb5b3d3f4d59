/*
 * Builds the option list for a pickup field from metadata, using the type name from the field's
 * type description. State fields of an entity are limited to that entity's valid states.
 * CurrencyType fields outside Organization are limited to the user's managed currencies. Every
 * other case uses the type's own pickups. Each option's value is "/typeName/pickupValue", for
 * example "/State/v1", with the pickup's display value as its label.
 */
package com.solvaza.clarizen.formComponents.helpers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.data.metadata.describeMetadata.PickupValueDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.TypeDescription;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FormPickupHelper {
	public static List<FormPickupValue> getPickupValues(String fieldType, String entityType) {

		//get type description
		TypeDescription desc = APP.metadata().getTypeDescription(fieldType);
		List<FormPickupValue> values = new ArrayList<FormPickupValue>();
		// Stays empty when the description or its name is missing, so neither the State nor the
		// CurrencyType branch is taken.
		String typeName = "";
		List<PickupValueDescription> pickups = null;
		if (desc != null) {
			if (!StringUtils.isEmpty(desc.typeName)) {
				typeName = desc.typeName;
			}
		}
		if (typeName.equals("State") && !StringUtils.isEmpty(entityType)) {
			List<String> validStates = APP.metadata().getTypeDescription(entityType).validStates;
			if (validStates == null || validStates.size() == 0) //could be a base type with leaf types, check for all states in leaf types
			{
				List<String> leafTypes = APP.metadata().getTypeDescription(entityType).leafTypes;
				if (leafTypes != null && leafTypes.size() > 0) {
					// The map removes states shared by several leaf types; the resulting order
					// follows the HashMap keys, not the leaf order.
					Map<String, String> stateMap = new HashMap<String, String>();
					for (String leaf : leafTypes) {
						TypeDescription leafDesc = APP.metadata().getTypeDescription(leaf);
						List<String> leafStates = leafDesc != null ? leafDesc.validStates : null;
						if (leafStates != null) {
							for (String leafState : leafStates) {
								stateMap.put(leafState, leafState);
							}
						}
					}
					validStates = new ArrayList<String>(stateMap.keySet());
				}
			}
			if (validStates != null && validStates.size() > 0) {
				pickups = new ArrayList<PickupValueDescription>();
				for (String validState : validStates) {
					pickups.add(APP.metadata().getPickupValue("State", validState));
				}
			}
		} else if (typeName.equals("CurrencyType") && !entityType.equals("Organization")) {
			pickups = new ArrayList<PickupValueDescription>();
			List<String> currencies = APP.userSettings().managedCurrencies;
			for (String currencyOption : currencies) {
				pickups.add(APP.metadata().getPickupValue("CurrencyType", currencyOption));
			}
		}
		// Reached when no branch matched, or when a State entity had no valid states in itself or
		// in its leaves.
		if (pickups == null) {
			pickups = desc.pickups;
		}
		PickupValueDescription pickup = null;
		for (int i = 0; i < pickups.size(); i++) {
			pickup = pickups.get(i);
			// Two-argument constructor, so shortDisplayValue is left null.
			values.add(new FormPickupValue(String.format("/%s/%s", typeName, pickup.value), pickup.displayValue));
		}
		return values;
	}
}
