/*
 * Marks a PickupValue subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import com.solvaza.clarizen.valueTypes.PickupValue;

public class ErrorPickupValue extends PickupValue implements ErrorValue {
}
