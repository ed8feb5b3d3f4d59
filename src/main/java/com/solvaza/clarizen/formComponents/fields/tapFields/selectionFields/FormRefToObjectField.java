/*
 * A reference field that selects one entity in SingleSelectionActivity. initialize keeps a
 * GenericEntity value as the selection and shows its display value. A tap registers this field for
 * the activity's broadcast, then starts the activity with the current entity, reference type,
 * display field and query name. onReceive stores the "entity" sent for the matching title and
 * shows it. tapFieldChanged reports that entity, or null after clear. The ActivityStateInterface
 * callbacks do nothing.
 */
package com.solvaza.clarizen.formComponents.fields.tapFields.selectionFields;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.activities.SingleSelectionActivity;
import com.solvaza.clarizen.data.activities.SelectionActivityData;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.interfaces.ActivityStateInterface;

public class FormRefToObjectField extends FormSelectionField implements View.OnClickListener, ActivityStateInterface {

    /**
     * Set by initialize when given a GenericEntity or by a matching broadcast, and nulled by
     * clear.
     */
    protected GenericEntity selectedEntity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("FormRefToObjectField", "got It!");

        String broadcastTitle = intent.getStringExtra("title");

        // The title identifies which field opened the activity; other broadcasts are skipped but
        // still unregister the receiver.
        if (broadcastTitle!=null && broadcastTitle.equals(title)) {

            selectedEntity = (GenericEntity)intent.getSerializableExtra("entity");

            // The "entity" extra must be present. String.valueOf turns a null display value into
            // the text "null".
            tapFieldText.setText(String.valueOf(selectedEntity.displayValue()));
        }

        // Runs for every broadcast, so one registration serves one selection; onClick registers
        // again.
        context.unregisterReceiver(this);
        closeActivityFromIntent(intent);
    }

    @Override
    protected void tapFieldChanged() {

        if (clearWasPressed == true) {

            clearWasPressed = false;

            selectedEntity = null;

            listener.selectionFieldDoneWithValue(this, null);
        }

        else {

            listener.selectionFieldDoneWithValue(this, selectedEntity);

        }

    }

    @Override
    public void setView(View view) {
        super.setView(view);
        tapFieldMainLayout.setOnClickListener(this);
    }

    /**
     * A non-entity value is shown through toString, which requires a non-null value, and leaves
     * selectedEntity unchanged.
     */
    public void initialize(String title, Object value, boolean readOnly) {

        if (value instanceof GenericEntity) {

            selectedEntity = (GenericEntity) value;
            super.initialize(title, this.selectedEntity.displayValue(), readOnly,false);
        }
        else {

            super.initialize(title, value.toString(), readOnly,false);
        }
    }

    @Override
    public void hideSelectedIndicator() {
        selectedIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        selectedIndicator.setVisibility(View.VISIBLE);
        listener.selectedIndicatorShown(this,null);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UIHelper.getRefToObjectRegistrationAction());
        registerSelectionReceiver(v.getContext(), filter);

        Intent intent = new Intent(v.getContext(), SingleSelectionActivity.class);

        SelectionActivityData data = new SelectionActivityData();

        data.titleStr = title;
        // The current choice goes to the activity and may be null.
        data.selectedEntity = selectedEntity;
        data.typeName = referenceType;

        String displayField = APP.metadata().getTypeDisplayField(referenceType);
        data.displayField = displayField;
        // Unlike the list field, this field also sends the reference type's query name.
        data.queryName = referenceTypeQueryName;

        intent.putExtra("selectionData",data);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.getContext().startActivity(intent);

        // Runs after startActivity, removing any waiting progress view still on screen.
        UIHelper.removeWaitingProgressView();
    }

    @Override
    public void onListItemClick(GenericEntity selectedItem) {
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

    private void registerSelectionReceiver(Context context, IntentFilter filter) {
        UIHelper.registerAppReceiver(context, this, filter);
    }
}
