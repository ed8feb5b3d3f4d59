/*
 * Marks a MultiPickupValue subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import com.solvaza.clarizen.valueTypes.MultiPickupValue;

public class ErrorMultiPickupValue extends MultiPickupValue implements ErrorValue {
}
