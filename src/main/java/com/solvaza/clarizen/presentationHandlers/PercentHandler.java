/*
 * Shows numeric fields as percentages by appending "%" to whatever NumericHandler's list display
 * returns; everything else is inherited.
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;

public class PercentHandler extends NumericHandler
{
	@Override
	protected String getListValueDisplayInt(Double value, MobileHeader header, GenericEntity entity)
	{
		return super.getListValueDisplayInt(value, header, entity) + "%";
	}
}
