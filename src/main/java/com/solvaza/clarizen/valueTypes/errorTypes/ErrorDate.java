/*
 * Marks a java.util.Date subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import java.util.Date;

public class ErrorDate extends Date implements ErrorValue {
}
