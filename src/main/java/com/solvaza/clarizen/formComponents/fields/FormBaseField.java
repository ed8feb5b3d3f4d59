/*
 * Abstract base for form fields: it holds the state every field shares (validity, mandatory and
 * read-only flags, validator, listeners, reference-type data, clear and camera controls) and gives
 * empty hooks that subclasses override to bind views, clear, enable or react to taps. Subclasses
 * report user actions through Listener, whose every method passes the field itself as source, and
 * through OptionalListener for waiting and item-loading events. Being a BroadcastReceiver, a field
 * can receive intents, and closeActivityFromIntent finishes the activity an intent identifies.
 */
package com.solvaza.clarizen.formComponents.fields;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.formComponents.validators.BaseFieldValidator;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

import java.util.List;

public abstract class FormBaseField extends BroadcastReceiver
{
    /**
     * Starts true, so a field that never validates counts as valid; subclasses set it as input is
     * checked.
     */
    public boolean isValid = true;
    public boolean canBecomeFirstFocus = true;
    public BaseFieldValidator validator;
    public Listener listener;
    public OptionalListener optionalListener;
    public Activity activity;
    public boolean isMandatory;
    public boolean readonly;
    public boolean isLocked;
    /**
     * Assigned by subclasses when they bind their views; hideClearField uses it without a null
     * check, so it must be set first.
     */
    protected ImageView clearField;
    public Object additionalData;
    public String referenceType;
    public String referenceTypeQueryName;
    public List<String> referenceTypeSelectableClasses;
    public boolean externalUserInteractionHandling;
    protected LinearLayout tapFieldCameraContainer;
    protected ImageView tapFieldCameraButton;
    protected boolean shouldDisplayCameraIcon = false;

    /**
     * The camera container is shown only when shouldDisplayCameraIcon is set, and
     * tapFieldCameraContainer must then be bound too.
     */
    public void hideClearField()
    {
        clearField.setVisibility(View.GONE);

        if (shouldDisplayCameraIcon)
        {
            tapFieldCameraContainer.setVisibility(View.VISIBLE);
        }
    }

    public void clearField()
    {

    }

    public void fieldTapped()
    {

    }

    public void enableField(boolean isEnabled)
    {

    }

    public void setView(View view)
    {

    }

    public void hideSelectedIndicator()
    {

    }

    /**
     * Mandatory fields get an asterisk: "Name" becomes "Name *", otherwise the title is returned
     * unchanged.
     */
    public String getPlaceholderTextForTitle(String title)
    {
        return title + (isMandatory ? " *" : "");
    }

    /**
     * A missing "activityHashCode" extra yields 0; the activity is finished only when the lookup
     * finds one for that hash code.
     */
    protected void closeActivityFromIntent(Intent intent)
    {
        int hashCode = intent.getIntExtra("activityHashCode", 0);

        BaseActivity activity = ActivitiesDataManager.getActivityByHasCode(hashCode);

        if (activity != null)
        {
            activity.finish();
        }
    }

    public interface OptionalListener
    {
        void formBaseField_didStartWaiting(FormBaseField source);
        void formBaseField_didFinishWaiting(FormBaseField source);
        void formBaseField_didRetrieveInitialItems(FormBaseField source, List<GenericEntity> items);
        void formBaseField_didCreateActionSheet(FormBaseField source, View view);
    }

    /**
     * Each callback receives the field that raised it, so one listener can serve many fields.
     */
    public interface Listener
    {
        void inputFieldGotFocused(FormBaseField source, Object value);

        void inputFieldDoneWithValue(FormBaseField source, Object value);

        void textAreaFieldDoneWithValue(FormBaseField source, Object value);

        void pickerFieldDoneWithValue(FormBaseField source, Object value);

        void inputPickerFieldDoneWithValue(FormBaseField source, Object value);

        void selectionFieldDoneWithValue(FormBaseField source, Object value);

        void dateFieldDoneWithValue(FormBaseField source, Object value);

        void selectedIndicatorShown(FormBaseField source, EditText viewToRemoveFocusFrom); // null for non edit text based views

        void fieldClearButtonStateChanged(FormBaseField source);
    }
}
