/*
 * Marks a BooleanValue subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import com.solvaza.clarizen.valueTypes.BooleanValue;

public class ErrorBoolean extends BooleanValue implements ErrorValue {
}
