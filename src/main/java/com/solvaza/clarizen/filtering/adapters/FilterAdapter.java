/*
 * Builds the rows of a filter list from a view definition. init stores the activity and an
 * inflater, then copies each MobileFieldFilter of the definition into the row list in order.
 * getView draws a String entry as an uppercase group separator and a filter entry as a tap field.
 * A new FilterField wires each filter row to the activity as listener and tags it with the field
 * and class API names. init must run before the list asks for rows.
 */
package com.solvaza.clarizen.filtering.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.FiltersActivity;
import com.solvaza.clarizen.adapters.form.BaseFormAdapter;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.view.definitions.collections.FiltersViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileFieldFilter;
import com.solvaza.clarizen.filtering.view.FilterField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends BaseFormAdapter {


    FiltersActivity activity;

    private List<Object> headers = new ArrayList<>();
    /**
     * Views for filter rows, keyed by position. getView fills it lazily and nothing clears it, so
     * a position keeps the first view inflated for it.
     */
    private Map<Integer, View> itemsMap = new HashMap<Integer, View>();

    public void init(FiltersActivity activity, FiltersViewDefinition viewDef) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (MobileFieldFilter fieldFilter : viewDef.filters) {
            headers.add(fieldFilter);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // init adds only MobileFieldFilter entries, so String entries are the separator case: type
        // 1 is a separator and type 0 is a filter row.
        if (headers.get(position) instanceof String) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return headers.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        if (headers.get(position) instanceof String) {
            TextView label;
            if (view == null) {
                vi = inflater.inflate(R.layout.form_group_separator, parent, false);
                label = (TextView) vi.findViewById(R.id.label);
                // The label is kept as the tag so a recycled separator view can be relabelled
                // without another lookup.
                vi.setTag(label);
            } else {
                label = (TextView) vi.getTag();
            }
            label.setText(headers.get(position).toString().toUpperCase());
        } else {
            final MobileFieldFilter filterObject = (MobileFieldFilter) headers.get(position);
            // The recycled view passed in is not used for filter rows; the cached view for this
            // position is reused instead, so each filter stays on its own view.
            if (itemsMap.get(position) == null) {
                vi = inflater.inflate(R.layout.filter_tap_field, null);
                itemsMap.put(position, vi);
            } else {
                vi = itemsMap.get(position);
            }

            FilterField filterField = new FilterField();
            filterField.setView(vi);
            filterField.listener = activity;
            filterField.additionalData = new HashMap<String, String>() {{
                put("apiName", filterObject.fieldApiName);
                put("definedIn", filterObject.classApiName);
            }};
            // Metadata for the filtered field. When it references entities, only the first becomes
            // the reference type; with no description or no entities the reference type stays
            // unset.
            FieldDescription fieldDescription = APP.metadata().getField(filterObject.fieldApiName, filterObject.classApiName);
            if (fieldDescription != null && fieldDescription.referencedEntities != null) {
                if (fieldDescription.referencedEntities.size() > 0) {
                    filterField.referenceType = fieldDescription.referencedEntities.get(0);
                }
            }
            filterField.buildFilter(filterObject);
        }
        // Applies to both row kinds each time a row is shown.
        vi.setPadding(40,24,40,24);
        return vi;
    }

}
