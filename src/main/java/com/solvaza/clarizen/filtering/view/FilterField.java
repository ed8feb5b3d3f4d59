/*
 * Binds one tappable filter row made of a label, an optional operator prefix, the value text and
 * permission lock icons. setView must run first to look up the child views and register the click
 * and text listeners. buildFilter then fills the row from a MobileFieldFilter, using the
 * presentation handler for its type to get the default operator and to render the value. Whenever
 * the prefix or value text changes, afterTextChanged moves the filter's display name between the
 * label and the value hint. A tap is forwarded to the Listener.
 */
package com.solvaza.clarizen.filtering.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;

import java.util.Map;

public class FilterField implements View.OnClickListener, TextWatcher {
    private TextView labelText;
    private TextView valueText;
    private TextView prefixText;
    private ImageView tapFieldLabelPermissionLockImage;
    private ImageView tapFieldTextPermissionLockImage;
    /**
     * Kept for afterTextChanged, which recomputes the display name from it.
     */
    MobileFieldFilter filter;
    private LinearLayout tapFieldMainLayout;
    /**
     * The operator the handler treats as default; the prefix is shown only when the displayed
     * operator differs from it.
     */
    private int defaultOperator;
    public Object additionalData;
    public String referenceType;

    public Listener listener;

    public interface Listener {
        public void filterFieldWasPressed (FilterField filterField);
    }


    /**
     * Both text views feed afterTextChanged, so a change to either one re-evaluates whether the
     * label or the hint shows the display name.
     */
    public void setView (View view)
    {
        labelText = (TextView)view.findViewById(R.id.tapFieldLabel);
        valueText = (TextView)view.findViewById(R.id.tapFieldValue);
        prefixText = (TextView)view.findViewById(R.id.tapFieldPrefix);
        tapFieldMainLayout = (LinearLayout)view.findViewById(R.id.tapFieldMainLayout);
        tapFieldLabelPermissionLockImage = (ImageView)view.findViewById(R.id.tapFieldLabelPermissionLockImage);
        tapFieldTextPermissionLockImage = (ImageView)view.findViewById(R.id.tapFieldTextPermissionLockImage);

        tapFieldMainLayout.setOnClickListener(this);
        prefixText.addTextChangedListener(this);
        valueText.addTextChangedListener(this);
    }

    public void buildFilter (MobileFieldFilter filterToBuild)
    {
        // Assigned first because the setText calls below fire afterTextChanged, which reads this
        // field.
        filter = filterToBuild;
        PresentationHandler handler = PresentationHandlersFactory.getHandlerByType(filterToBuild._PresentationType);
        defaultOperator = handler.getFilterDefaultOperator();
        Map<String,Object> filterValue = (Map<String,Object>)filterToBuild.value;
        boolean isUnaryOperator;
        int operatorToDisplay = filterToBuild.op;
        // An op of 0 means no operator was chosen, so the handler's default is displayed. For
        // example, with a default of between, an op of 0 leaves the prefix hidden.
        if (operatorToDisplay == 0)
        {
            operatorToDisplay = defaultOperator;
        }

        // blank (100) and not blank (200) take no value
        isUnaryOperator = (operatorToDisplay == Constants.FILTER_OPERATOR_BLANK || operatorToDisplay == Constants.FILTER_OPERATOR_NON_BLANK);
        if (filterValue != null || isUnaryOperator)
        {
            if (isUnaryOperator)
            {
                valueText.setText("");
            }
            else
            {
                handler.setFilterValueDisplay(filterToBuild,valueText);
            }

            if (operatorToDisplay != defaultOperator)
            {
                // The operator code is mapped to a string resource name, which is resolved in the
                // prefix view's context. The trailing space separates the prefix from the value.
                String operatorName = UIHelper.getStringFromXMLByStringIdentifier(prefixText.getContext(),Constants.filterOperatorStrings.get(operatorToDisplay));
                prefixText.setText(operatorName + " ");
                prefixText.setVisibility(View.VISIBLE);
                valueText.setHint("");
            }
            else
            {
                prefixText.setText("");
                prefixText.setVisibility(View.GONE);
            }


            if (filterToBuild.readOnlyFilter == true)
            {
                tapFieldLabelPermissionLockImage.setVisibility(View.VISIBLE);
            }
            else
            {
                tapFieldLabelPermissionLockImage.setVisibility(View.GONE);
            }
        }
        else
        {
            // Reached when there is no value and the operator is not blank or not blank. INVISIBLE
            // keeps the lock icon's space, where GONE would remove it, and the read-only check is
            // skipped.
            tapFieldLabelPermissionLockImage.setVisibility(View.INVISIBLE);
        }

        // A non-empty prefix or value moves the display name to the label; otherwise it becomes
        // the value hint, so an empty row still names its filter.
        if (valueText.getText().length() > 0 || prefixText.getText().length() > 0)
        {
            labelText.setText(ViewDefinitionsHelper.displayNameForFilter(filterToBuild));
            valueText.setHint("");
        }
        else
        {
            labelText.setText("");
            valueText.setHint(ViewDefinitionsHelper.displayNameForFilter(filterToBuild));
        }
    }

    /**
     * Returns whichever of the label or the hint currently holds the display name, relying on
     * buildFilter or afterTextChanged having set one of them.
     */
    public String getTitle ()
    {
        if (labelText.getText().length() > 0)
        {
            return labelText.getText().toString();
        }
        else
        {
            return valueText.getHint().toString();
        }
    }

    /**
     * listener must be assigned before the row is tapped.
     */
    public void onClick(View view) {
        listener.filterFieldWasPressed(this);
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (prefixText.getText().length() > 0 || valueText.getText().length() > 0)
        {
            if (labelText.getText().length() == 0)
            {
                labelText.setText(ViewDefinitionsHelper.displayNameForFilter(filter));
            }
            labelText.setVisibility(View.VISIBLE);
            valueText.setHint("");
        }
        else
        {
            labelText.setVisibility(View.INVISIBLE);
            valueText.setHint(ViewDefinitionsHelper.displayNameForFilter(filter));
        }
    }
}
