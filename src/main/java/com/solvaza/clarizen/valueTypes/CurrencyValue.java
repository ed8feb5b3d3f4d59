/*
 * Pairs an amount with a currency string; the no-argument constructor leaves both null, and
 * neither field can be changed afterwards.
 */
package com.solvaza.clarizen.valueTypes;

import java.io.Serializable;

public class CurrencyValue implements Serializable {
	private String currency;
	private Double value;

	public CurrencyValue(Double value, String currency) {
		this.value = value;
		this.currency = currency;
	}
	
	public CurrencyValue() {}
	
	public Double getValue() {
		return value;
	}
	
	public String getCurrency() {
		return currency;
	}
}
