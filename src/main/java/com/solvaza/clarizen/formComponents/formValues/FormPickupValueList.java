/*
 * Named, serializable list type for pickup options, with its own serialVersionUID.
 */
package com.solvaza.clarizen.formComponents.formValues;

import java.util.ArrayList;

public class FormPickupValueList extends ArrayList<FormPickupValue> {
	private static final long serialVersionUID = 46543455L;
}
