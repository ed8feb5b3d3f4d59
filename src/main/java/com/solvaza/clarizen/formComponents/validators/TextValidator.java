/*
 * Rejects strings longer than maxLength; a string exactly maxLength long passes, and a maxLength
 * of zero or less turns the check off.
 */
package com.solvaza.clarizen.formComponents.validators;

import java.io.Serializable;

public class TextValidator extends BaseFieldValidator implements Serializable {
	int maxLength;

	public TextValidator(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public String validate(Object value) {
		if (maxLength > 0 && ((String) value).length() > maxLength) {
			return "must be shorter than " + maxLength + " characters";
		}
		return null;
	}
}
