/*
 * Edits a date-range filter. It loads the optional "from" and "to" dates from the filter's map
 * value into two date picker fields, checks that From is strictly earlier than To, and writes each
 * non-empty end back as a map for the base editor to store. The base onCreate runs first: it reads
 * the filter, calls initLayouts and may hide both layouts. The date fields are therefore built
 * only afterwards, and they rely on filter already being set.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormDateField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValueList;
import com.solvaza.clarizen.valueConverters.DateTime;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterDateActivity extends FilterEditorViewActivity
{
    /**
     * Dates parsed from the incoming filter; null when that end is absent.
     */
    private Date fromDate;
    private Date toDate;

    /**
     * Looked up in initLayouts and toggled by hide/showFieldsContainer; these are the same views
     * the date fields are bound to below.
     */
    private LinearLayout dateFilterFromValueLayout;
    private LinearLayout dateFilterToValueLayout;

    private FormDateField fromDateField;
    private FormDateField toDateField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromDate = getValue("from");
        fromDateField = new FormDateField();
        fromDateField.setView(this.findViewById(R.id.dateFilterFromValueField));
        // Removes any long-click handler on the field's main layout.
        fromDateField.tapFieldMainLayout.setOnLongClickListener(null);
        fromDateField.listener = this;
        // An absent date is shown as an empty string, and getFilterValueOnEditorDone later treats
        // empty display text as no bound at all.
        fromDateField.initialize("From", fromDate == null ? "" : DateTime.getDateDisplay(fromDate), false, false);

        fromDateField.setTag(fromDate);

        toDate = getValue("to");
        toDateField = new FormDateField();
        toDateField.setView(this.findViewById(R.id.dateFilterToValueField));
        toDateField.tapFieldMainLayout.setOnLongClickListener(null);
        toDateField.listener = this;
        toDateField.initialize("To", toDate == null ? "" : DateTime.getDateDisplay(toDate), false, false);

        toDateField.setTag(toDate);
        // Read through getFilterValueServerType only when Done saves a value, so setting it after
        // super.onCreate is early enough.
        filterValueServerType = "BCS.Presentation.View.RangeFilterValue,BCS.Presentation.GenericLogic";
    }

    @Override
    protected  void initLayouts()
    {
        dateFilterFromValueLayout = (LinearLayout) this.findViewById(R.id.dateFilterFromValueField);

        dateFilterToValueLayout = (LinearLayout) this.findViewById(R.id.dateFilterToValueField);

    }

    @Override
    protected void hideFieldsContainer()
    {
        dateFilterFromValueLayout.setVisibility(View.INVISIBLE);
        dateFilterToValueLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void showFieldsContainer()
    {
        dateFilterFromValueLayout.setVisibility(View.VISIBLE);
        dateFilterToValueLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Returns the parsed date for key ("from" or "to"), or null when the filter has no value or no
     * entry for key. The value is cast to Map and the entry to String before parsing.
     */
    private Date getValue(String key)
    {

        if (filter.value != null && ((Map) filter.value).get(key) != null)
        {
            return DateTime.parseFilterDate((String) ((Map) filter.value).get(key));
        }
        return null;
    }

    /**
     * Range filters offer between, not-between, blank and non-blank; choosing blank or non-blank
     * makes the base class hide both date fields.
     */
    @Override
    protected List<FormPickupValue> getOperatorTypes()
    {

        List<FormPickupValue> typesList = new FormPickupValueList();
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BETWEEN), getResources().getString(R.string.FilterOperatorBetween)));
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BETWEEN), getResources().getString(R.string.FilterOperatorNonBetween)));
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_BLANK), getResources().getString(R.string.FilterOperatorBlank)));
        typesList.add(new FormPickupValue(String.valueOf(Constants.FILTER_OPERATOR_NON_BLANK), getResources().getString(R.string.FilterOperatorNonBlank)));
        return typesList;
    }

    /**
     * Only ends with visible text are sent. For example, From set and To empty gives a map holding
     * "from" alone. With both empty it returns null, which the base editor takes as resetting the
     * filter to its default operator with no value.
     */
    @Override
    protected Object getFilterValueOnEditorDone()
    {
        Map value = new HashMap();
        if (fromDateField.getDisplayValue().length() > 0)
        {
            value.put("from", DateTime.toServerString(fromDateField.getDateValue()));
        }

        if (toDateField.getDisplayValue().length() > 0)
        {
            value.put("to", DateTime.toServerString(toDateField.getDateValue()));
        }
        if (value.size() > 0)
        {
            return value;
        }
        return null;
    }

    @Override
    public void onClick(View view)
    {
        // The base handler resets the operator first; then both dates are emptied here.
        super.onClick(view);
        if (view.getId() == R.id.filterClearAllFields)
        {
            fromDateField.initialize("From", "", false, false);
            toDateField.initialize("To", "", false, false);
        }
    }

    /**
     * Compared only when both dates are set. Equal dates fail because before() is strict: From
     * equal to To gives false, and the error is shown on the To field.
     */
    @Override
    protected boolean validate()
    {
        boolean corrected = true;
        if (!fromDateField.getDisplayValue().equals("") && !toDateField.getDisplayValue().equals(""))
        {
            if (!fromDateField.getDateValue().before(toDateField.getDateValue()))
            {
                corrected = false;
            }
        }
        if (!corrected)
        {
            toDateField.showError("must greater than From");
        }
        return corrected;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_date;
    }
}
