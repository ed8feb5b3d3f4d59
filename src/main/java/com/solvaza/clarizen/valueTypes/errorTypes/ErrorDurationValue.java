/*
 * Marks a DurationValue subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import com.solvaza.clarizen.valueTypes.DurationValue;

public class ErrorDurationValue extends DurationValue implements ErrorValue {
}
