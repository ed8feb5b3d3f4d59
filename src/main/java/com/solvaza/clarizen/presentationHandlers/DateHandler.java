/*
 * Presents Date values. Lists show "Today", "Tomorrow" or "Yesterday" relative to the current day
 * and a short month form otherwise, forms use a date picker, and the server receives
 * DateTime.toServerString output. Filters are edited in the shortcuts activity with the date
 * shortcuts handler. A filter is displayed either as the string resource named by its chosen
 * shortcut or as a from/to range parsed from yyyy-MM-dd text. Group headers use the full month
 * form, and filters default to the between operator.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.filtering.editorsActivities.FilterShortcutsActivity;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormDateField;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.valueConverters.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DateHandler extends PresentationHandler<Date, FormDateField> {

	@Override
	protected String getListValueDisplayInt(Date dateValue, MobileHeader columnDefinition, GenericEntity fullEntity) {
		String retVal;
    	// Timesheet reported date is shown with the full month name
    	if (columnDefinition.fieldApiName.equals("ReportedDate") && columnDefinition.classApiName.equals("Timesheet"))
    	{
    		retVal = DateTime.toFullMonthString(dateValue);
    	}
    	else
    	{
    		retVal = "";
			Date  todayDate = DateTime.dateFromDateTime(new Date());	/*stripping time part. */
			// The value passes through fullDateFromDateTime and then dateFromDateTime, so it is
			// compared with today on the same time-stripped basis.
			long diffTime  = (DateTime.dateFromDateTime(DateTime.fullDateFromDateTime(dateValue))).getTime() - todayDate.getTime();
			// Both dates have their time part stripped, so the difference is whole days; rounding
			// absorbs the hour gained or lost across a daylight-saving change.
			long diffDays  = Math.round(diffTime / (1000.0 * 60 * 60 * 24));
			// For example, a value two days ahead gives diffDays 2 and falls through to the short
			// month form, and one day back gives "Yesterday".
			if (diffDays == 0)
			{		
				retVal = "Today";
			}
			else
			{
				if (diffDays == 1)
				{
					retVal = "Tomorrow";
				}
				else 
				{
					if (diffDays == -1)
					{
						retVal = "Yesterday";
					}
					else
					{
						retVal = DateTime.toShortMonthString(DateTime.fullDateFromDateTime(dateValue), true);
					}
				}
			}
    	}
        return retVal;
	}
	
	@Override
	public void initializeFormField(FormDateField formField, String fieldTitle, GenericEntity fullEntity, boolean readOnly)
	{
        Object value = getFormFieldValue(fullEntity, formField);
		// The raw value, which may be null, is handed to the picker without conversion.
		formField.initialize(fieldTitle, value, readOnly);
	}

	@Override
	public String toServerValue(Date value) { return DateTime.toServerString(value); }
	
	@SuppressWarnings("unchecked")
	@Override
	public String getFilterValueDisplay(MobileFieldFilter in_filter, Context in_context)
	{
		String shortcutType = (String) ((Map<String, String>) in_filter.value).get("shortcutType");
		// When a shortcut type is present, it is used as the name of a string resource, and that
		// text is shown instead of any range.
		if (shortcutType != null)
		{
			return UIHelper.getStringFromXMLByStringIdentifier(in_context, shortcutType);
		}
		else
		{
			String fromString = (((Map<String, String>) in_filter.value).get("from"));
			String toString = (((Map<String, String>) in_filter.value).get("to"));
			Date fromDate = null;
			Date toDate = null;
			String fromDateDisplay = null;
			String toDateDisplay = null;
			// Filter bounds are stored as yyyy-MM-dd text, and an empty or missing bound stays
			// null.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				fromDate = (fromString != null && fromString.length() > 0 ? formatter.parse(fromString) : null);	
				toDate = (toString != null && toString.length() > 0 ? formatter.parse(toString) : null);	
			} 
			catch (ParseException e) 
			{
				// If parsing fails, the stack trace is printed and the date being parsed, along
				// with any not yet parsed, stays null. The display then falls back to a one-sided
				// range or an empty string.
				e.printStackTrace();
			}
			
			fromDateDisplay = (fromDate != null ? DateTime.toShortMonthString(fromDate, false) : null);
			toDateDisplay = (toDate != null ? DateTime.toShortMonthString(toDate, false) : null);
			
			String retVal = "";
			// Both bounds give "A - B", only a from bound gives "From A", only a to bound gives
			// "To B", and no bounds give "".
			if (fromDateDisplay != null && toDateDisplay != null)
			{
				retVal = fromDateDisplay + " - " + toDateDisplay;
			}
			else if (fromDateDisplay != null)
			{
				retVal = "From " + fromDateDisplay;
			}
			else if (toDateDisplay != null)
			{
				retVal = "To " + toDateDisplay;
			}
			return retVal;
		}
	}

	@Override
	public Intent getFilterEditorActivity(Context in_context, MobileFieldFilter in_filter)
	{
		Intent in = new Intent(in_context, FilterShortcutsActivity.class);
		in.putExtra("shortcutsHandlerClassName", "DateShortcutsHandler");
		return in;
	}
	
	@Override
	public String getItemHeaderValueDisplay(Object value)
	{
		String retVal = null;
		// Empty values give null. Otherwise the value's string form is parsed, its time part is
		// stripped, and the result is shown with the full month name.
		if (!valueIsEmptyForFieldInEntity(value, null, null))
		{
			retVal = DateTime.toFullMonthString(DateTime.dateFromDateTime(DateTime.parseDate(value.toString())));
		}
		return retVal;
	}
	
	@Override
	public int getFilterDefaultOperator()
	{
		return Constants.FILTER_OPERATOR_BETWEEN;
	}

	@Override
	public int layout_resource()
	{
		return R.layout.form_tap_field;
	}
}
