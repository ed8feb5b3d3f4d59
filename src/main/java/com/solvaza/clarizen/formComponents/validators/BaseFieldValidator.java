package com.solvaza.clarizen.formComponents.validators;

/**
 * Validators return an error fragment such as "must be a number", or null when valid.
 */
public abstract class BaseFieldValidator {
	/**
	 * @return	 String if validation error occurred, null if values valid
	 */
	public abstract String validate(Object value);
}
