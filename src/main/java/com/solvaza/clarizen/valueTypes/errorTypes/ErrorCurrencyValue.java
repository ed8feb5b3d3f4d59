/*
 * Marks a CurrencyValue subclass with the empty ErrorValue interface, adding no members.
 */
package com.solvaza.clarizen.valueTypes.errorTypes;

import com.solvaza.clarizen.valueTypes.CurrencyValue;

public class ErrorCurrencyValue extends CurrencyValue implements ErrorValue {
}
