/*
 * Maps multi-select pickup values to and from a multi-pickup form field. Display text joins the
 * metadata display value of each stored value with ", ", using the first value's type for the
 * lookups. The form receives every pickup option for the reference type, plus the indexes of the
 * stored values. Edited selections carry ids from which type and value are read, and they become a
 * MultiPickupValue. toServerValue writes "/Type/" followed by the values separated by ";".
 */
package com.solvaza.clarizen.presentationHandlers;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields.FormMultiPickupField;
import com.solvaza.clarizen.formComponents.formValues.FormPickupValue;
import com.solvaza.clarizen.formComponents.helpers.FormPickupHelper;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.valueTypes.MultiPickupValue;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPickupHandler extends BasePickupHandler<MultiPickupValue, FormMultiPickupField>{

    @Override
    protected String getListValueDisplayInt(MultiPickupValue value, MobileHeader h, GenericEntity entity){
        List<PickupValue> values = value.getValues();
        // At least one value is required; the first value's type is used to look up every entry.
        String enumName = values.get(0).getTypeName();

        List<String> displayValues = new ArrayList<String>();
        int count = values.size();

        for(int i=0; i<count; i++){
            displayValues.add(APP.metadata().getPickupValue(enumName, values.get(i).getValue()).displayValue);
        }

        return Joiner.on(", ").join(displayValues);
    }

    @Override
    public void initializeFormField(FormMultiPickupField formField, String title, GenericEntity genericEntity, boolean readOnly){
        Map additionalData = (HashMap)formField.additionalData;
        Object value = getFormFieldValue(genericEntity, formField);

        List<FormPickupValue> pickupValues = FormPickupHelper.getPickupValues(formField.referenceType, (String)additionalData.get("definedIn"));
        if (value instanceof MultiPickupValue) {
            MultiPickupValue multiValue = (MultiPickupValue) value;
            // A null header is passed, which works here because this class's
            // getListValueDisplayInt does not read it.
            formField.initialize(title, getListValueDisplayInt(multiValue, null, genericEntity), readOnly, pickupValues, getSelectedRows(multiValue, pickupValues));
        } else {
            // Any value that is not a MultiPickupValue gives empty display text and no selected
            // rows.
            formField.initialize(title, "", readOnly, pickupValues, new ArrayList<Integer>());
        }
    }

    @Override
    public Object convertEditorValue(Object v){

        ArrayList<FormPickupValue> properties = (ArrayList<FormPickupValue>) v;

        if(properties.size() > 0)
        {
            // The enum name comes from the first selected item's id and is used for all of the
            // items.
            String enumName = GenericEntityHelper.typeNameFromId(properties.get(0).value);

            ArrayList<PickupValue> pickupValues = new ArrayList<PickupValue>();
            for (int i = 0; i < properties.size(); i++)
            {
                pickupValues.add(new PickupValue(enumName, GenericEntityHelper.valueFromId(properties.get(i).value)));
            }

            return new MultiPickupValue(pickupValues);
        }else
        {
            // An empty selection converts to null, not to an empty MultiPickupValue.
            return null;
        }
    }

    private ArrayList<Integer> getSelectedRows(MultiPickupValue value, List<FormPickupValue> valuesList){

        ArrayList<Integer> ret = new ArrayList<Integer>();

        // The outer loop runs over the options, so row indexes come back in option order, not in
        // stored order.
        for(int i=0; i<valuesList.size();i++){

            for(int j=0; j<value.getValues().size(); j++){

                // Rows are matched by comparing the value taken from the picker's id with the stored value.
                // A stored value repeated in the list adds the same row index twice.
                if(GenericEntityHelper.valueFromId(valuesList.get(i).value).equals(value.getValues().get(j).getValue())){
                    ret.add(i);
                }
            }
        }

        return ret;
    }

    @Override
    public String toServerValue(MultiPickupValue value){

        List<PickupValue> values = value.getValues();
        String ret = "";

        int count = values.size();

        // For example, values a, b and c of type T give "/T/a;b;c", one value gives "/T/a", and no
        // values give "".
        if(count > 0){
            ret = "/" + values.get(0).getTypeName() + "/";

            for(int i=0; i<count-1; i++){
                ret = ret + values.get(i).getValue() + ";";
            }

            ret = ret + values.get(count-1).getValue();
        }

        return ret;
    }
}
