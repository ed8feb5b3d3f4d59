/*
 * Base full-screen filter editor. It reads a MobileFieldFilter, a default operator and a title
 * from the launching intent, shows an operator picker, and leaves the operator list, the value
 * fields and the value to save to a subclass. Subclasses hook in through getOperatorTypes,
 * initLayouts, hide/showFieldsContainer, validate and getFilterValueOnEditorDone. The date and
 * duration editors call super.onCreate first, so these hooks run before those editors' own fields
 * exist. Done writes the operator, value and value type into the filter and returns it as the
 * "filter" extra with RESULT_OK; Cancel finishes without setting a result.
 */
package com.solvaza.clarizen.filtering.editorsActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.BaseSecondStageActivity;
import com.solvaza.clarizen.data.metadata.enums.LicenseType;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputPickerField;
import com.solvaza.clarizen.formComponents.fields.tapFields.pickerFields.FormPickerField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;

import java.util.ArrayList;
import java.util.List;

public class FilterEditorViewActivity extends BaseSecondStageActivity implements FormBaseField.Listener, View.OnClickListener
{
    /**
     * Stored in filter.valueType when Done saves a non-null value; subclasses set it.
     */
    protected String filterValueServerType;
    public String typeName;
    protected LinearLayout filterClearAllFields;
    public TextView toolbarTitleText;
    public FormPickerField operatorField;
    private static final String OPERATOR_LABEL_TEXT = "Operator";
    public int defaultOperator;
    public MobileFieldFilter filter;

    /**
     * Row of defaultOperator, found lazily by clearOperator; -1 until then.
     */
    private int defaultOperatorRow;
    /**
     * Row chosen in the operator picker, or -1 when the filter's operator is not in the list, in
     * which case defaultOperator is used instead.
     */
    private int selectedOperatorRow;
    /**
     * True while the chosen operator is Blank or NonBlank.
     */
    private boolean isDisabled;
    private ImageButton tapFieldFullScreenOKButton;
    private FormBaseField lastFocusedField;
    /**
     * Static, so every editor instance shares it, and each onCreate replaces it with its own
     * subclass's list.
     */
    private static List<FormPickupValue> operatorTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        initializeToolbarButtons(intent);

        // The filter is dereferenced right away by getOperatorFromFilter.
        filter = (MobileFieldFilter)(intent.getSerializableExtra("filter"));
        typeName = intent.getStringExtra("typeName");
        defaultOperator = intent.getIntExtra("defaultOperator", -1);
        // An op of 0 in the filter is treated as unset, so defaultOperator is used.
        int currentOperator =  getOperatorFromFilter();

        // Must be filled before findRow and initOperator, which both search it.
        operatorTypes = getOperatorTypes();
        defaultOperatorRow = -1;
        selectedOperatorRow = findRow(currentOperator);
        initOperator();
        initLayouts();

        // Hides the value fields at start for Blank or NonBlank. It runs after initLayouts so that
        // the subclass layouts are already found.
        isDisabled = operatorIsBlankOrNonBlank(currentOperator);
        if (isDisabled) {
            hideFieldsContainer();
        }
    }

    protected void initializeToolbarButtons(Intent intent) {
        toolbarTitleText = (TextView) this.findViewById(R.id.toolbarTitleText);
        toolbarTitleText.setText(intent.getStringExtra("titleText"));

        filterClearAllFields = (LinearLayout) this.findViewById(R.id.filterClearAllFields);
        filterClearAllFields.setOnClickListener(this);
        // Clear-all is hidden for the Social license type.
        filterClearAllFields.setVisibility(APP.userSettings().licenseType.equals(LicenseType.Social) ? View.GONE : View.VISIBLE);

        tapFieldFullScreenOKButton = (ImageButton) this.findViewById(R.id.toolbarOKButton);
        tapFieldFullScreenOKButton.setOnClickListener(this);
        tapFieldFullScreenOKButton.setBackgroundResource(R.drawable.action_bar_done_white);

        ImageButton cancelButton = (ImageButton) this.findViewById(R.id.toolbarCancelButton);
        cancelButton.setOnClickListener(this);
    }

    private void initOperator() {
        operatorField = new FormPickerField();
        operatorField.setView(this.findViewById(R.id.filterOperatorField));
        operatorField.tapFieldMainLayout.setOnLongClickListener(null);
        operatorField.listener = this;
        // Shows the selected operator's text, or the default operator's text when the current one
        // is not offered. The picker still receives selectedOperatorRow, which may be -1.
        String operator = selectedOperatorRow >= 0 ? operatorTypes.get(selectedOperatorRow).displayValue : operatorTypes.get(findRow(defaultOperator)).displayValue;
        operatorField.initialize("Operator", operator, false, operatorTypes, selectedOperatorRow);
    }

    /**
     * Linear search comparing each entry's value string with the operator number as text, so 100
     * matches value "100". Returns the first match or -1.
     */
    int findRow(int operatorType)
    {
        for (int i = 0; i < operatorTypes.size(); ++i)
        {
            if (operatorTypes.get(i).value.equals(String.valueOf(operatorType)))
            {
                return i;
            }
        }
        return -1;
    }


    /**
     * Parses the selected row's value back to an int, and falls back to defaultOperator when
     * nothing is selected.
     */
    private int getSelectedOperatorValue()
    {
        if (selectedOperatorRow > -1)
        {
            return Integer.valueOf(operatorTypes.get(selectedOperatorRow).value);
        }
        return defaultOperator;

    }

    private int getOperatorFromFilter()
    {
        if (filter.op != 0)
        {
            return filter.op;
        }
        return defaultOperator;
    }

    /**
     * Resets the picker to the default operator, then calls pickerFieldDoneWithValue directly so
     * that selectedOperatorRow and the fields' visibility follow.
     */
    private void clearOperator()
    {
        if (defaultOperatorRow < 0)
        {
            defaultOperatorRow = findRow(defaultOperator);
        }
        operatorField.initialize("Operator", operatorTypes.get(defaultOperatorRow).displayValue, false, operatorTypes, defaultOperatorRow);
        pickerFieldDoneWithValue(operatorField, operatorTypes.get(defaultOperatorRow));
    }

    private void enableOperator(boolean enable)
    {
        operatorField.enableField(enable);
    }

    protected List<FormPickupValue> getOperatorTypes()
    {
        return new ArrayList<FormPickupValue>();
    }

    /**
     * Blank and NonBlank save no value. Other operators must pass validate, or the editor stays
     * open. A null value from the subclass, for example a between filter with both ends empty,
     * resets the filter to defaultOperator with no value. The filter is returned only when dismiss
     * is true.
     */
    @Override
    protected void onActionDonePressed() throws Exception
    {
        boolean dismiss;
        int operatorValue = getSelectedOperatorValue();
        if (operatorIsBlankOrNonBlank(operatorValue))
        {
            filter.value = null;
            filter.valueType = null;
            filter.op = operatorValue;
            dismiss = true;
        }
        else
        {
            dismiss = validate();
            if (dismiss)
            {
                Object value = getFilterValueOnEditorDone();
                if (value != null)
                {
                    filter.valueType = getFilterValueServerType();
                    filter.value = value;
                    filter.op = operatorValue;
                }
                else
                {
                    filter.value = null;
                    filter.valueType = null;
                    filter.op = defaultOperator;
                }
            }
        }
        if (dismiss)
        {
            Intent result = new Intent();
            result.putExtra("filter", filter);

            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void inputFieldGotFocused(FormBaseField field, Object tag)
    {}

    /**
     * Enables Done only if the field just edited is valid; other fields are not rechecked here.
     */
    @Override
    public void inputFieldDoneWithValue(FormBaseField field, Object data)
    {
        if (!field.isValid)
        {
            tapFieldFullScreenOKButton.setBackgroundResource(R.drawable.action_bar_done_disabled);
            tapFieldFullScreenOKButton.setEnabled(false);
        }
        else
        {
            tapFieldFullScreenOKButton.setBackgroundResource(R.drawable.action_bar_done_white);
            tapFieldFullScreenOKButton.setEnabled(true);
        }
    }

    @Override
    public void pickerFieldDoneWithValue(FormBaseField field, Object data)
    {
        // Only the operator picker is handled. The chosen entry is matched by display text, not
        // value, and the loop never stops early, so with duplicate labels the last one wins.
        if (field == this.operatorField)
        {
            for(int i = 0; i < operatorTypes.size(); i++)
            {
                if (operatorTypes.get(i).displayValue.equals(((FormPickupValue)data).displayValue))
                {

                    selectedOperatorRow = i;
                    updateFilter(getSelectedOperatorValue());
                    handleAccessibilityForOperator();
                }
            }
        }
    }

    @Override
    public void fieldClearButtonStateChanged(FormBaseField field)
    {}
    @Override
    public void selectionFieldDoneWithValue(FormBaseField field, Object data)
    {}
    @Override
    public void textAreaFieldDoneWithValue(FormBaseField field, Object data)
    {}
    @Override
    public void inputPickerFieldDoneWithValue(FormBaseField field, Object data)
    {}
    @Override
    public void dateFieldDoneWithValue(FormBaseField field, Object data)
    {}

    @Override
    protected int getHomeIcon()
    {
        return R.drawable.action_bar_done_white;
    }

    @Override
    protected void setUpFragment() {}

    protected String getFilterValueServerType()
    {
        return filterValueServerType;
    }

    protected void updateFilter(int operatorType)
    {
        // 100 = Blank, 200 = NonBlank
        if (operatorType == Constants.FILTER_OPERATOR_BLANK || operatorType == Constants.FILTER_OPERATOR_NON_BLANK)
        {
            hideFieldsContainer();
        }
        else
        {
            showFieldsContainer();
        }
    }

    /**
     * Keeps isDisabled in step with the selected operator; updateFilter does the actual visibility
     * change.
     */
    private void handleAccessibilityForOperator()
    {
        boolean newIsDisabled = operatorIsBlankOrNonBlank(getSelectedOperatorValue());
        boolean oldIsDisabled = isDisabled;
        if (oldIsDisabled == newIsDisabled)
        {
            return;
        }
        isDisabled = newIsDisabled;
    }

    /**
     * Keeps a single selection indicator by hiding the previous field's indicator when another
     * field is picked. The keyboard opens only for input-type fields that supply a text box.
     */
    @Override
    public void selectedIndicatorShown(FormBaseField newSelectedField, EditText textField)
    {
        if (lastFocusedField != null)
        {
            if (lastFocusedField != newSelectedField)
            {
                lastFocusedField.hideSelectedIndicator();
            }
        }
        lastFocusedField = newSelectedField;
        if ((lastFocusedField instanceof FormInputField || lastFocusedField instanceof FormInputPickerField) && textField != null)
        {
            openKeyboard(textField);
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.toolbarCancelButton)
        {
            finish();
        }
        else if (view.getId() == R.id.toolbarOKButton)
        {
            // Exceptions from saving are only printed, and the editor stays open.
            try
            {
                onActionDonePressed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // A separate if rather than else-if; subclasses call super.onClick first and then clear
        // their own fields.
        if (view.getId() == R.id.filterClearAllFields)
        {
            clearOperator();
        }
    }


    protected void initLayouts()
    {
        //overridden by subclasses to init the fields' layouts
    }

    protected void hideFieldsContainer()
    {

        //overridden by subclasses to hide their fields

    }

    protected void showFieldsContainer()
    {

        //overridden by subclasses to show their fields

    }

    private void openKeyboard(EditText textFiled)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textFiled, InputMethodManager.SHOW_IMPLICIT);
    }

    private  boolean operatorIsBlankOrNonBlank(int operator)
    {
        // 100 = Blank, 200 = NonBlank
        return operator == Constants.FILTER_OPERATOR_BLANK || operator == Constants.FILTER_OPERATOR_NON_BLANK;
    }

    /**
     * The default accepts anything; subclasses check their values here before Done saves them.
     */
    protected boolean validate()
    {
        return true;
    }

    /**
     * The default returns null, which makes Done reset the filter to the default operator with no
     * value.
     */
    protected  Object getFilterValueOnEditorDone()
    {
        return null;

    }
}
