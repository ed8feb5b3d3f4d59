/*
 * Base handler for fields that reference a single entity. A value is displayed by its displayValue
 * and sent to the server as its id. Filters on the field open the editor that
 * ReferencedObjectsHelper picks for the field's referenced type, and the same helper renders the
 * filter's stored Map into a text view.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormRefToObjectField;
import com.solvaza.clarizen.helpers.ReferencedObjectsHelper;

import java.util.Map;

/**
 * Base class for handler related to single reference field
 *
 * @param <T> the type of the referenced entity value
 */
public abstract class BaseSingleRefHandler<T extends GenericEntity,V extends FormRefToObjectField> extends
		PresentationHandler<T, V> {

    /**
     * The header and the full entity are not used; refValue must not be null.
     */
    @Override
    protected String getListValueDisplayInt(GenericEntity refValue,MobileHeader columnDefinition, GenericEntity fullEntity) {
        return refValue.displayValue();
    }

	@Override
	public String toServerValue(GenericEntity value) {
		return value.id();
	}
	
	@Override
	public Intent getFilterEditorActivity(Context in_context, MobileFieldFilter in_filter)
	{
		// The referenced type comes from field metadata, whereas the list handler derives it
		// through a relation.
		return ReferencedObjectsHelper.getEditorForType(in_context, APP.metadata().getFieldReferencedType(in_filter.fieldApiName, in_filter.classApiName));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setFilterValueDisplay(MobileFieldFilter in_filter,
			TextView in_textView) {
		ReferencedObjectsHelper.setFilterValueDisplay((Map<String, Object>) in_filter.value, in_textView);
	}

	@Override
	public int layout_resource() {
		return R.layout.form_tap_field;
	}
}
