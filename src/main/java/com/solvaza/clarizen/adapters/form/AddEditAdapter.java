/*
 * Builds the rows of an add/edit form from groups of field headers. init flattens the groups into
 * one headers list and adds each group's label as a String separator row only when there is more
 * than one group. getView draws a String as an upper-case separator and a MobileHeader as a form
 * field. The field's handler, title, mandatory flag, reference type and read-only state come from
 * metadata, the fragment and the listener. Field views are cached per position in itemsMap instead
 * of coming from convertView, and init and the listener must be set before rows are drawn.
 */
package com.solvaza.clarizen.adapters.form;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.enums.FieldVisibility;
import com.solvaza.clarizen.data.metadata.enums.RelationVisibility;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEditAdapter extends BaseFormAdapter {


    /**
     * Supplies the entity being edited, its per-field permissions and whether it is new; getView
     * asks for the entity and permissions on every field row.
     */
    public interface AddEditAdapterListener{
        GenericEntity addEditAdapterGetEntity(AddEditAdapter addEditAdapter);
        Map<String, PermissionsValue.FieldPermissions> addEditAdapterGetPermissions(AddEditAdapter addEditAdapter);
        boolean addEditAdapterIsNew(AddEditAdapter addEditAdapter);
    }

    /**
     * Mixed list: String entries are group labels and MobileHeader entries are fields.
     */
    public List<Object> headers = new ArrayList<Object>();
    private AddEditFragment fragment;
    private Activity activity;
    public AddEditAdapterListener listener;

    /**
     * Field row views keyed by position, so each field position gets back the same view that was
     * first built for it.
     */
    private Map<Integer, View> itemsMap = new HashMap<Integer, View>();

    public void init(Activity activity, AddEditFragment fragment, List<ObjectPropertiesGroup>groupsList){
        this.activity = activity;
        this.fragment = fragment;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (ObjectPropertiesGroup group : groupsList){
            // A single group gets no separator; two groups of 3 headers each become label, 3
            // headers, label, 3 headers, for 8 rows.
            if (groupsList.size() > 1)
                this.headers.add(group.label);
            for( MobileHeader header : group.headers)
                this.headers.add(header);
        }
    }

    @Override
    public int getItemViewType(int position){
        // Type 1 marks a String separator and 0 a field header.
        Object header = headers.get(position);
        if (header instanceof String)
            return 1;
        return 0;

    }

    @Override
    public int getCount() {
        return headers.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;

        String label;

        Object header = headers.get(position);
        if (header instanceof String)
        {
            TextView textView;
            if(convertView==null) {
                vi = inflater.inflate(R.layout.form_group_separator, parent, false);
                textView 		=(TextView)vi.findViewById(R.id.label); // title
                // The tag holds the TextView itself, not a holder object.
                vi.setTag(textView);
            }
            else
                textView =(TextView)vi.getTag();

            textView.setText(headers.get(position).toString().toUpperCase());
        }
        else{

            PresentationHandler handler;
            MobileHeader mobileHeader =(MobileHeader)header;
            // "Dummy" headers have no metadata, so the handler comes from the header's
            // presentation type and the title from its own label.
            if (mobileHeader.classApiName.equals("Dummy")){
                handler =  PresentationHandlersFactory.getHandlerByType(mobileHeader._PresentationType);
                label = mobileHeader.label;
            }
            else{
                // Real fields get their handler from the header and their title from the field and
                // class api names.
                handler = PresentationHandlersFactory.getHandlerForHeader(mobileHeader);
                label = handler.getFormFieldTitle(mobileHeader.fieldApiName, mobileHeader.classApiName);
            }
            boolean disabled = false;

            // convertView is ignored for field rows: each position inflates its handler layout
            // once, appends the form_field_clear overlay, and reuses that view afterwards.
            if (itemsMap.get(position) == null)
            {
                vi = inflater.inflate(handler.layout_resource(), parent, false);
                RelativeLayout objectView = (RelativeLayout)inflater.inflate(R.layout.form_field_clear, parent, false);
                objectView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                ((ViewGroup)vi).addView(objectView);
                itemsMap.put(position, vi);
            }else//reuse the view created earlier for this position:
                vi = itemsMap.get(position);

            // A fresh FormBaseField is bound to the view on every call and wired to the fragment
            // as both listener and optional listener.
            FormBaseField formField = handler.createFormField(vi);
            formField.activity = activity;
            formField.listener = fragment;
            formField.optionalListener = fragment;
            // Mandatory only when the fragment's mandatoryFields map has the field api name as a
            // key.
            formField.isMandatory = fragment.mandatoryFields.containsKey(mobileHeader.fieldApiName);
            Map<String, String> additionalData = new HashMap<String, String>();
            additionalData.put("apiName", mobileHeader.fieldApiName);
            additionalData.put("definedIn", mobileHeader.classApiName);
            // sourceEntity is added only when the listener returns an entity.
            GenericEntity entity = listener.addEditAdapterGetEntity(this);
            if (entity != null)
                additionalData.put("sourceEntity", entity.id());
            formField.additionalData = additionalData;
            String referenceType = handler.getReferenceTypeForField(mobileHeader.fieldApiName, mobileHeader.classApiName);

            if (mobileHeader._IsRelation){
                RelationDescription relation = APP.metadata().getRelation(mobileHeader.fieldApiName, mobileHeader.classApiName);
                formField.referenceType = referenceType;
                // A relation is disabled only when metadata finds it and marks it ReadOnly.
                if ((relation != null && relation.visibility == RelationVisibility.ReadOnly))
                    disabled = true;
            }
            else if (!"Dummy".equals(mobileHeader.classApiName)){
                FieldDescription field =  APP.metadata().getField(mobileHeader.fieldApiName, mobileHeader.classApiName);
                // A ReadOnly field stays editable only when the entity is new and the field is
                // createOnly. ReadOnly, new and createOnly gives false, while the same field on an
                // existing entity gives true. A field missing from metadata is not disabled here.
                disabled = field != null && (field.visibility == FieldVisibility.ReadOnly
                                             && (!listener.addEditAdapterIsNew(this) || !field.createOnly));

                formField.referenceType = referenceType;
            }
            formField.referenceTypeQueryName = mobileHeader.queryName;
            Map<String, PermissionsValue.FieldPermissions> permissions = listener.addEditAdapterGetPermissions(this);
            // Only an explicit ReadWrite permission allows editing; a null map or any other value
            // makes the field read-only, on top of the metadata check.
            boolean hasPermission = permissions != null && permissions.get(mobileHeader.fieldApiName) == PermissionsValue.FieldPermissions.ReadWrite;
            handler.initializeFormField(formField, label, entity, disabled || !hasPermission);
        }
        // Padding is in raw pixels and is applied to separator and field rows alike.
        vi.setPadding(40, 24, 40, 24);

        return vi;
    }

}
