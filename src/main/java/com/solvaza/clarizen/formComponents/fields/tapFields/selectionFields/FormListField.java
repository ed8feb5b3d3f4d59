/*
 * A list field that can stand where an ActivityStateInterface is expected. All selection behaviour
 * comes from FormBaseListField, and the interface callbacks are empty or return null or false.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields;

import android.app.Activity;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.interfaces.ActivityStateInterface;

public class FormListField extends FormBaseListField implements ActivityStateInterface {

    /**
     * Only a String value is shown as the starting text; any other value, null included, becomes
     * an empty string.
     */
    public void initialize(String title, Object value, boolean readOnly)  {

        super.initialize(title,(value instanceof String) ? value.toString() : "",readOnly,false);
    }

    @Override
    public void onListItemClick(GenericEntity selectedItem) {
        // Computes the display value without storing it, so a list item click leaves the field
        // unchanged.
        selectedItem.displayValue();
    }

    @Override
    public void fragmentFinishedWithView(Activity activity, View fragmentsView) {

    }

    @Override
    public ModuleViewDefinition getHeadersViewDefinition() {
        return null;
    }

    @Override
    public boolean filtersViewHasActiveFilters() {
        return false;
    }

    @Override
    public void actionHandlerReadyForExecute(BaseActionHandler actionHandler) {

    }
}
