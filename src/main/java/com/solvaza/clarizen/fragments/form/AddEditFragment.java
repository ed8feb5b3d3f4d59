/*
 * Shows a form for creating a new entity or editing an existing one, and saves it to the server.
 * onCreateView clones the view definition, adds headers that depend on the entity type, and builds
 * the form groups and the map of mandatory fields. It then either fetches server defaults (new
 * entity) or starts from the given entity. Each field edit goes through setEntityValue, which
 * updates changedEntity, changedFields, invalidFields and mandatoryFields; these together decide
 * whether the done action is enabled. On done, buildServerObject turns the changed fields into one
 * entity plus extra requests, and CallBack passes them to onBuildServerObjectCallback, which sends
 * them as one bulk request or hands that request to optionalListener. A separate bulk request,
 * kept in hiddenValuesRequest, loads fields the form does not show so that search can reach them.
 */
package com.solvaza.clarizen.fragments.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.activities.BaseFormActivity;
import com.solvaza.clarizen.adapters.form.AddEditAdapter;
import com.solvaza.clarizen.addEdit.EntityChangeData;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.dataObjects.DataCreateResponseData;
import com.solvaza.clarizen.data.dataObjects.DataObjectsResponseData;
import com.solvaza.clarizen.data.metadata.describeMetadata.FieldDescription;
import com.solvaza.clarizen.data.metadata.describeMetadata.RelationDescription;
import com.solvaza.clarizen.data.metadata.enums.LicenseType;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputField;
import com.solvaza.clarizen.formComponents.fields.inputFields.FormInputPickerField;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.KeyboardUtil;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;
import com.solvaza.clarizen.helpers.PropertiesSearchHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.helpers.ViewDefinitionsHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.QuestionListener;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.dataObjects.CreateAndRetrieveRequest;
import com.solvaza.clarizen.network.dataObjects.DataObjectsRequest;
import com.solvaza.clarizen.network.dataObjects.ObjectDefaultsRequest;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;
import com.solvaza.clarizen.valueTypes.permissions.FieldPermission;
import com.solvaza.clarizen.valueTypes.permissions.PermissionsValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the listener for the defaults request, both bulk requests, every form field, the
 * keyboard watcher and the adapter; the adapter reads the working entity, isNew and the
 * permissions back through the addEditAdapter* methods.
 */
public class AddEditFragment extends BaseFormFragment implements ObjectDefaultsRequest.Listener, BulkExecuteRequest.Listener, QuestionListener, FormBaseField.Listener, KeyboardUtil.Listener, FormBaseField.OptionalListener, AddEditAdapter.AddEditAdapterListener {

	/**
	 * Type of the entity being created; only read on the new-entity path, because editing takes
	 * the type from the original entity's id.
	 */
	public String typeName;
	/**
	 * Sent with the defaults request; handleSpecialFieldValue replaces it whenever the Parent
	 * field changes.
	 */
	public String parentId;
	/**
	 * When non-null, the finished bulk request is handed to optionalListener instead of being
	 * sent; for Expense and ContactPerson it also stops the ExpenseSheet or Customer header from
	 * being added.
	 */
	public String masterId;
	/**
	 * Written into the server entity with masterId as its value, only when both are non-null.
	 */
	public String masterField;
	/**
	 * Null or an empty id makes the form a create form.
	 */
	public GenericEntity originalEntity;
	/**
	 * Working copy that field edits write into and the adapter displays; initializeWithEntity
	 * replaces it with a fresh instance.
	 */
	protected GenericEntity changedEntity;
	protected String searchString;
	public ObjectPropertiesViewDefinition viewDefinition;
	public boolean disableSaveAndNew;
	public FormBaseField fieldWithChangedClearButtonState;
	/**
	 * When non-null, saving uses CreateAndRetrieveRequest with these fields, and a successful
	 * create reads the whole entity back from the first response.
	 */
	public List<String> fieldsForRetrieve;
	/**
	 * Set to null once hidden fields have been fetched, or once no request is needed; after that
	 * the fetch is not repeated and applySearch may add the hidden group.
	 */
	public Map<String, List<String>> availableFieldsAndRelations;

	/**
	 * Maps each changed field's api name to its defining class; buildServerObject sends exactly
	 * these keys, skipping those whose class is "Dummy".
	 */
	protected Map<String, String> changedFields = new HashMap<>();
	/**
	 * Api names of every field and relation header in the definition; the search helper uses them
	 * to work out which fields the form does not show.
	 */
	private List<String> visibleHeadersNames;
	/**
	 * Field list sent with every defaults request.
	 */
	private List<String> allFields;
	private List<MobileHeader> allFieldHeaders;
	private List<MobileHeader> allRelationHeaders;
	/**
	 * Names the search helper found that the form does not show; when non-empty, applySearch adds
	 * a group for them.
	 */
	private List<String> hiddenFieldsAndRelations;

	private KeyboardUtil keyboardUtil;
	/**
	 * Field name to permission, rebuilt by extractPermissions and handed to the adapter.
	 */
	private Map<String, PermissionsValue.FieldPermissions> permissions;
	/**
	 * Fields whose defaults came from optionalListener, mapped to their class; these stay in
	 * changedFields even when the field is not ReadWrite.
	 */
	private Map<String, String> updatedDefaults;
	public boolean isNew;
	private BaseFormActivity activity;
	/**
	 * Runs the delayed progress view and the delayed disabling of the done action.
	 */
	private Handler delayHandler = new Handler();
	private Runnable showWaitingRunnable;
	/**
	 * Compared by equals in the bulk callbacks to tell a hidden-field fetch apart from a save.
	 */
	private BulkExecuteRequest hiddenValuesRequest;
	/**
	 * Field that last showed its selected indicator; only this one is cleared when another field
	 * is selected.
	 */
	private FormBaseField lastFocusedField;
	public OptionalListener optionalListener;
    public Listener listener;

    /**
     * Called after a new entity is saved, with a list holding that one entity.
     */
    public interface Listener {
        void addEditFragment_entitiesCreated(AddEditFragment fragment, List<GenericEntity> entities);
    }

	/**
	 * Shows fakeBottomTextView while the soft keyboard is up and removes it from layout (GONE)
	 * when the keyboard hides.
	 */
	@Override
	public void keyboardIsShown(boolean isShown) {
		if(isShown){
			fakeBottomTextView.setVisibility(View.VISIBLE);
		}else{
			fakeBottomTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order of steps below matters: isNew must be known before the definition is changed,
		// and the header lists must be extracted before the mandatory fields are worked out.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		activity = (BaseFormActivity)getActivity();


		isNew = originalEntity == null || StringUtils.isEmpty(originalEntity.id());

		// The Gson round trip builds new objects, so the headers inserted and removed below change
		// only this fragment's copy and not the definition passed in.
		Gson gson  = new GsonBuilder().create();
		String descriptionJson = gson.toJson(viewDefinition);

		viewDefinition = gson.fromJson(descriptionJson, ObjectPropertiesViewDefinition.class);	//create clone object

		addSpecialFieldsToDefinition();

		// Groups are built from the changed definition, so the injected "Static" headers show in
		// the form.
		groups = ViewDefinitionsHelper.createPropertiesViewGroups(viewDefinition, originalEntity);

		// The helper returns one map with the keys "fields", "fieldHeaders" and "relationHeaders".
		Map<String, Object> hashMap = ViewDefinitionsHelper.extractFieldsAndRelations(viewDefinition);
		allFields = (List<String>) hashMap.get("fields");
		allFieldHeaders = (List<MobileHeader>) hashMap.get("fieldHeaders");
		allRelationHeaders = (List<MobileHeader>) hashMap.get("relationHeaders");

		// A value of false marks a mandatory field that is still empty; for a new entity every
		// entry starts false.
		mandatoryFields = extractMandatoryFields();

		visibleHeadersNames = new ArrayList<>();
		for(MobileHeader header : allFieldHeaders){
			visibleHeadersNames.add(header.fieldApiName);
		}
		for (MobileHeader header : allRelationHeaders){
			visibleHeadersNames.add(header.fieldApiName);
		}

		// A new entity's form is built below before the defaults arrive, and is rebuilt in
		// objectDefaultsRequestSuccess.
		if(isNew) {
			retrieveObjectDefaults();
		}else {
			initializeWithEntity(originalEntity);
		}


		// Index 0 is left out, so only the first group starts expanded.
		for(int i = 1; i < groups.size(); i++){
			collapsedSections.put(i, true);
		}


		// Kept so applySearch can bring back the unfiltered groups; these hold the same objects,
		// not copies.
		originalGroups = groups;
		originalCollapsedSections = collapsedSections;

		scrollView.setSmoothScrollingEnabled(true);

		initFormView();

		keyboardUtil = new KeyboardUtil(activity, (TextView)rootView.findViewById(R.id.fakeBottomTextView));
		keyboardUtil.listener = this;
		keyboardUtil.enable();

		return rootView;
	}

	/**
	 * Calls optionalListener without a null check, so it must be set before back is handled.
	 */
	public void onBackPressed(){
		optionalListener.addEditFragmentDidCancel(this);
	}
	/**
	 * Every row is added to the card's only child, the vertical LinearLayout added at the end, so
	 * initFormView reads it back as getChildAt(0).
	 */
	private CardView getCard() {

		CardView cv = new CardView(new ContextThemeWrapper(activity, R.style.CardViewStyle), null, 0);
		LinearLayout.LayoutParams cardParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int horizontalMargin = UIHelper.dpToPx(8, getResources());
		int verticalMargin = UIHelper.dpToPx(8, getResources());
		cardParam.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
		cv.setLayoutParams(cardParam);
		//Add Linear Layout to CardView
		LinearLayout cardViewLinearLayout = new LinearLayout(activity);
		cardViewLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cardViewLinearLayout.setWeightSum(6);
		cardViewLinearLayout.setLayoutParams(linearLayoutParam);
		cv.addView(cardViewLinearLayout);
		return cv;
	}
	/**
	 * Works out which earlier edits survive a new entity, for example one fetched again after
	 * Parent changed. A field still ReadWrite keeps the user's value copied from the old
	 * changedEntity. Any other field is dropped from changedFields unless optionalListener
	 * supplied it as a default; it is also cleared from invalidFields, and its mandatory flag is
	 * recomputed from the new entity. Example: the user typed Name and then picked a Parent; Name
	 * is ReadWrite, so the typed value replaces the default.
	 */
	private void initializeWithEntity(GenericEntity entity){
		permissions = extractPermissions(entity);

		// iterate over a copy, entries may be removed inside the loop
		for (String key : new ArrayList<>(changedFields.keySet())){
			// Needs a permission entry for every key in changedFields.
			if(permissions.get(key).equals(PermissionsValue.FieldPermissions.ReadWrite)){
				if(changedEntity != null) {
 					entity.setValue(key, changedEntity.getValue(key));
				}

			}else{
				if(updatedDefaults == null || StringUtils.isEmpty(updatedDefaults.get(key))){
					changedFields.remove(key);
				}

				invalidFields.remove(key);

				if(mandatoryFields.get(key) != null){
					mandatoryFields.put(key, entity.getValue(key) != null);
				}
			}
		}
		// Copying into a new map means later edits to changedEntity go to this map and not to the
		// entity's own field map.
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.putAll(entity.getFieldValues());
		changedEntity = new GenericEntity(hashMap);


	}
	/**
	 * For a new entity, relations take ReadWrite or Read from the metadata readOnly flag, and
	 * "Dummy" fields get ReadWrite. The entity's own field permissions are put last, so they
	 * override either of these for the same name.
	 */
	private Map<String, PermissionsValue.FieldPermissions> extractPermissions(GenericEntity entity){
		Map<String, PermissionsValue.FieldPermissions> permissions = new HashMap<>();

		if(isNew){
			for(MobileHeader header : allRelationHeaders){
				// Assumes the metadata has a description for every relation header.
				RelationDescription relation = APP.metadata().getRelation(header.fieldApiName, header.classApiName); //read only state of relations comes from metadata
				permissions.put(header.fieldApiName, relation.readOnly ?
														PermissionsValue.FieldPermissions.Read:
														PermissionsValue.FieldPermissions.ReadWrite);
			}

			for(MobileHeader header : allFieldHeaders){
				if(header.classApiName.equals("Dummy")){ permissions.put(header.fieldApiName, PermissionsValue.FieldPermissions.ReadWrite);}
			}
		}
		List<FieldPermission> fieldPermissions = entity.permissions().fieldPermissions;

		if (fieldPermissions != null) {
			for (FieldPermission fieldPermission : fieldPermissions) {
				permissions.put(fieldPermission.fieldName, fieldPermission.permissions);
			}
		}
		return permissions;
	}
	/**
	 * Each insert goes in at index 1, pushing earlier inserts down. For a new Expense without a
	 * master, ExpenseSheet is inserted first and then Documents, giving [first header, Documents,
	 * ExpenseSheet, ...].
	 */
	protected void addSpecialFieldsToDefinition(){
		if(isNew) {
			if (typeName.equals("Expense")) {
				MobileHeader header = new MobileHeader(); //remove documents field from header, add it to the static group
				header.fieldApiName = "Documents";
				header.classApiName = typeName;
				// The existing Expense Documents header is removed here because it is added again
				// below as a Static relation.
				removeHeader(header);
				if(StringUtils.isEmpty(masterId)) {
					header = new MobileHeader();
					header.fieldApiName = "ExpenseSheet"; // add expense sheet field if no master was passed
					header.classApiName = typeName;
					header.groupId = "Static";
					changeDefinition(1, header);
				}
				header = new MobileHeader();
				header.fieldApiName = "Documents"; // add documents as a relation, static
				header.classApiName = typeName;
				header._IsRelation = true;
				header.groupId = "Static";
				changeDefinition(1, header);
			} else if (typeName.equals("Timesheet")) {
				MobileHeader header = new MobileHeader(); // add work item related field with query, static
				header.fieldApiName = "WorkItem";
				header.classApiName = typeName;
				header.queryName = "AvailableWIForAddTimesheet";
				header.groupId = "Static";
				header.mandatory = true;
				changeDefinition(1, header);
			} else if (typeName.equals("ContactPerson")) {
				if(StringUtils.isEmpty(masterId)) {
					MobileHeader header = new MobileHeader();
					header.fieldApiName = "Customer";
					header.classApiName = typeName;
					header.groupId = "Static";
					header.mandatory = true;
					changeDefinition(1, header);
				}
			} else  if(typeName.equals("Task")) {
				// A Task gets the Parent picker only for a user whose license type is not Social.
				if(APP.userSettings().licenseType != LicenseType.Social) {
					MobileHeader header = new MobileHeader();
					header.fieldApiName = "Parent";
					header.classApiName = "GenericTask";
					header.groupId = "Static";
					header.queryName = "TaskParents";
					changeDefinition(1, header);
				}
			} else if (typeName.equals("Project")){
				final MobileHeader header = new MobileHeader();
				header.fieldApiName = "Parent"; //parent field with query, static
				header.classApiName = typeName;
				header.groupId = "Static";
				header.queryName = "TopMost";
				List<String> typeNames = new ArrayList<>();
				typeNames.add("Project");
				header.selectableClasses = typeNames;
				changeDefinition(1, header);
			} else if (typeName.equals("Milestone")) {
				MobileHeader header = new MobileHeader(); // add WBS Parent related field with query, static
                header.fieldApiName = "Parent";
                header.classApiName = typeName;
                header.groupId = "Static";
				header.queryName = "TopMost";
                header.mandatory = true;
                List<String> typeNames = new ArrayList<>();
                typeNames.add("Project");
                header.selectableClasses = typeNames;
				changeDefinition(1, header);
			}
		}else{ // Editing
			// This local variable hides the field typeName: when editing, the type comes from the
			// original entity's id.
			String typeName = GenericEntityHelper.typeNameFromId(originalEntity.id());
			if (typeName.equals("Timesheet")) {
				MobileHeader header = new MobileHeader(); // add work item field, static
				header.fieldApiName = "WorkItem";
				header.classApiName = typeName;
				header.groupId = "Static";
				changeDefinition(1, header);
			}

		}
	}

	/**
	 * Matches on both api name and class, removes only the first match, and does nothing if there
	 * is none.
	 */
	private void removeHeader(MobileHeader header){
		List<MobileHeader> headers = viewDefinition.mobileView.headers;
		for(int i = 0; i < headers.size(); i++){
			MobileHeader currentHeader = headers.get(i);
			if(currentHeader.fieldApiName.equals(header.fieldApiName)  && currentHeader.classApiName.equals(header.classApiName)){
				changeDefinition(i,null);
				break;
			}
		}
	}

	/**
	 * A null header removes the header at index; any other header is inserted there. Because
	 * List.add(1, header) throws when the list is empty, the definition needs at least one header
	 * before the index-1 inserts.
	 */
	protected void changeDefinition(int index, MobileHeader header){
		if(header != null) {
			viewDefinition.mobileView.headers.add(index, header);
		}else{
			viewDefinition.mobileView.headers.remove(index);
		}
	}
	/**
	 * A "Dummy" header counts as mandatory only through its own flag. Any other header counts if
	 * the metadata field is mandatory or the header is flagged; the metadata lookup uses typeName
	 * for new entities and the header's class when editing. Only field headers are checked, not
	 * relations. Existing entities start with every flag true, new ones with every flag false.
	 */
	private Map<String, Boolean> extractMandatoryFields(){

		Boolean initiallyFilled = !isNew;
		Map<String, Boolean> map = new HashMap<>();
		for(MobileHeader header : allFieldHeaders){
			if(header.classApiName.equals("Dummy") && header.mandatory){
				map.put(header.fieldApiName, initiallyFilled);
			}else {
				FieldDescription field = APP.metadata().getField(header.fieldApiName, isNew ? typeName : header.classApiName);
				if ((field != null && GenericEntityHelper.fieldIsMandatory(field, isNew)) || header.mandatory) {
					map.put(header.fieldApiName, initiallyFilled);
				}
			}
		}
		return map;
	}

	/**
	 * The progress view shown here is removed in objectDefaultsRequestSuccess or objectDefaultsRequestError.
	 */
	private void retrieveObjectDefaults(){
		UIHelper.showWaitingProgressView(activity);
		ObjectDefaultsRequest request = new ObjectDefaultsRequest(this);
		request.typeName = typeName;
		request.parentId = parentId;
		request.fields = allFields;

		APP.dataAccess().retrieve(request);
	}

	@Override
	protected AddEditAdapter createAdapter() {
		AddEditAdapter adapter = new AddEditAdapter();

		adapter.listener = this;
		adapter.init(activity, this, groups);

		return adapter;
	}

	@Override
	public void objectDefaultsRequestSuccess(ObjectDefaultsRequest request, GenericEntity entity, boolean didRetrieveFromDataAccess) {

		if(!didRetrieveFromDataAccess) {
			if (optionalListener != null) {
				List<EntityDefaultData> defaultsData = optionalListener.addEditFragment_specialObjectDefaults(this);
				if (defaultsData != null) {
					List<FieldPermission> fieldPermissions = entity.permissions().fieldPermissions;
					if (fieldPermissions == null) {
						fieldPermissions = new ArrayList<>();
						entity.permissions().fieldPermissions = fieldPermissions;
					}
					// Replaced on each response, so only the latest listener defaults keep
					// non-ReadWrite fields in changedFields.
					updatedDefaults = new HashMap<>();

					for (EntityDefaultData data : defaultsData) {
						entity.setValue(data.fieldApiName, data.value);
						if (mandatoryFields.containsKey(data.fieldApiName)) {
							mandatoryFields.put(data.fieldApiName, true);
						}
						updatedDefaults.put(data.fieldApiName, data.classApiName);
						changedFields.put(data.fieldApiName, data.classApiName);

						// Linear search for an existing permission on the same field; a equals the
						// list size when there is none.
						int a = 0;
						while (a < fieldPermissions.size() && !fieldPermissions.get(a).fieldName.equals(data.fieldApiName)) {
							a++;
						}
						if (a < fieldPermissions.size()) {
							fieldPermissions.remove(a);
						}
						FieldPermission fieldPermission = new FieldPermission();
						fieldPermission.fieldName = data.fieldApiName;
						fieldPermission.permissions = data.permissions;
						fieldPermissions.add(fieldPermission);
					}
				}
			}
			// Permissions and changedFields are reconciled before the rebuild, so the adapter sees
			// the final permissions.
			initializeWithEntity(entity);
			initFormView();
		}
		UIHelper.removeWaitingProgressView();
	}

	@Override
	public void objectDefaultsRequestError(ObjectDefaultsRequest request, ResponseError error) {
		UIHelper.removeWaitingProgressView();
		ErrorMessage message = new ErrorMessage(activity);
		message.initWithErrorAndTitle(error.message, "Operation failed");
		message.show();
	}
	/**
	 * With one group or none, every adapter row goes into a single card. With more groups, each
	 * String entry in adapter.headers starts a new card and the previous card is added to
	 * formView. Example: headers [String, h, h, String, h] give card A for rows 0 to 2 and card B
	 * for rows 3 and 4. If no card was made, the form is left empty.
	 */
	private void initFormView(){
		if(formView == null){return;}

		AddEditAdapter adapter = createAdapter();
		// Clearing first also removes the loading card added by
		// retrieveAvailableFieldsAndRelationsIfNeeded.
		formView.removeAllViews();

		CardView myCardView = null;

		if(groups.size() <= 1) {
			myCardView = getCard();
			for (int i = 0; i < adapter.getCount(); i++) {
				((LinearLayout) (myCardView.getChildAt(0)))
						.addView(adapter.getView(i, null, ((LinearLayout) (myCardView.getChildAt(0)))));
			}
		}else{
			for(int i = 0; i < adapter.getCount(); i++){
				if(adapter.headers.get(i) instanceof String){
					if(i > 0){
						formView.addView(myCardView);
					}
					myCardView = getCard();
				}
				((LinearLayout)(myCardView.getChildAt(0))).addView(adapter.getView(i,
						null, ((LinearLayout)(myCardView.getChildAt(0)))));
			}
		}
		if(myCardView != null) {
			formView.addView(myCardView);
		}else{
			formView.removeAllViews();
		}
	}



	@Override
	public void formBaseField_didRetrieveInitialItems(FormBaseField field, List<GenericEntity> items) {
		if(items != null && originalEntity != null){
			String fieldName = (String)((Map<String, Object>)field.additionalData).get("apiName");
			PresentationHandler handler = PresentationHandlersFactory.getHandlerForField(fieldName, (String)((Map<String, Object>)field.additionalData).get("definedIn"));
			handler.mergeRetrievedValueIntoOriginalValue(items, originalEntity.getValue(fieldName));
		}
	}



	@Override
	public void selectedIndicatorShown(FormBaseField field, EditText editor) {
		if(lastFocusedField != null) {
			if(lastFocusedField != field){
				lastFocusedField.hideSelectedIndicator();
				fieldWithChangedClearButtonState = null; // field is not focused anymore need to clear this
				lastFocusedField.hideClearField();
			}
		}
		lastFocusedField = field;
		if((field instanceof FormInputField || field instanceof FormInputPickerField) && editor!= null) {
			openKeyboard(editor);
		}
	}

	@Override
	public void fieldClearButtonStateChanged(FormBaseField field) {
		if(fieldWithChangedClearButtonState == null){
			fieldWithChangedClearButtonState = field;
		}else if(fieldWithChangedClearButtonState == field){
			field.hideClearField();
			fieldWithChangedClearButtonState =  null;
		}else{
			fieldWithChangedClearButtonState.hideClearField();
			fieldWithChangedClearButtonState = field;
		}
	}

	@Override
	public void inputFieldGotFocused(FormBaseField field, Object value){

	}

	@Override
	public void inputFieldDoneWithValue(FormBaseField field, Object value) {
		setEntityValue(field, value, true);
	}

	@Override
	public void textAreaFieldDoneWithValue(FormBaseField field, Object value){
		setEntityValue(field, value, true);
	}

	@Override
	public void inputPickerFieldDoneWithValue(FormBaseField field, Object value) {
		setEntityValue(field, value, true);
	}
	@Override
	public void dateFieldDoneWithValue(FormBaseField field, Object value) {
		setEntityValue(field, value, true);
	}
	@Override
	public void pickerFieldDoneWithValue(FormBaseField field, Object value) {
		setEntityValue(field, value, true);
	}

	@Override
	public void selectionFieldDoneWithValue(FormBaseField field, Object value) {
		setEntityValue(field, value, true);
	}

	@Override
	public void formBaseField_didStartWaiting(FormBaseField field) {
		showWaitingRunnable = new Runnable() {
			@Override
			public void run() {
				UIHelper.showWaitingProgressView(getActivity());
			}
		};
		delayHandler.postDelayed(showWaitingRunnable, 100 );
	}

	@Override
	public void formBaseField_didFinishWaiting(FormBaseField field) {
		if(showWaitingRunnable != null) {
			delayHandler.removeCallbacks(showWaitingRunnable);
		}
		// Removed even when the delayed runnable was cancelled before it ran.
		UIHelper.removeWaitingProgressView();
	}

	@Override
	public void formBaseField_didCreateActionSheet(FormBaseField field, View actionSheet) {
		//hide soft keyboard for actionsheet to take place
		KeyboardUtil.hideKeyboard(activity);
		activity.displayView(actionSheet);
	}

	@Override
	public void willDisplayQuestion(Object body) {
	}

	/**
	 * Central update for one field edit. A non-null value marks the field changed; if the field is
	 * valid, the value is converted through the field's presentation handler ("Dummy" fields are
	 * not converted) and stored, otherwise the field is recorded as invalid and the entity keeps
	 * its old value. A null value on a new entity forgets the field; on an existing entity the
	 * field stays in changedFields so the clear is saved.
	 */
	private void setEntityValue(FormBaseField field, Object value, boolean shouldConvert){
		// Requires additionalData to be a HashMap holding "apiName" and "definedIn".
		String field_apiName = (String)((HashMap<String, Object>)field.additionalData).get("apiName");
		String field_definedIn = (String)((HashMap<String, Object>)field.additionalData).get("definedIn");

		if(value != null) {
			changedFields.put(field_apiName, field_definedIn);

			if (field.isValid) {
				if (shouldConvert && !field_definedIn.equals("Dummy")) {
					PresentationHandler handler = PresentationHandlersFactory.getHandlerForField(field_apiName, field_definedIn);
					value = handler.convertEditorValue(value);
				}

				changedEntity.setValue(field_apiName, value);
				invalidFields.remove(field_apiName);
			} else {
				invalidFields.put(field_apiName, field);
			}
		}else{
			invalidFields.remove(field_apiName);
			if(isNew) {
				changedFields.remove(field_apiName);
				changedEntity.getFieldValues().remove(field_apiName);
			}else{
				changedFields.put(field_apiName, field_definedIn);
				PresentationHandler handler = PresentationHandlersFactory.getHandlerForField(field_apiName, field_definedIn);
				Object val = handler.convertNullValue();
				if(val != null){
					changedEntity.setValue(field_apiName, val);
				}else{
					changedEntity.getFieldValues().remove(field_apiName);
				}
			}
		}

		handleSpecialFieldValue(field_apiName, value);

		if(mandatoryFields.containsKey(field_apiName)){
			// An empty string counts as unfilled, just like null.
			mandatoryFields.put(field_apiName, !(value == null || value.equals("")));
		}

		// The done action is enabled at once when the form becomes valid. Disabling waits 1000 ms
		// and checks again, so a state that is fixed within that second never disables it.
		if(invalidFields.size() == 0 && !mandatoryFields.containsValue(false)){
			activity.setActionDoneStatus(true);
		}else{
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!(invalidFields.size() == 0 && !mandatoryFields.containsValue(false))){
						activity.setActionDoneStatus(false);
					}
				}
			}, 1000);
		}
	}

	/**
	 * Any change to Parent fetches defaults again. A GenericEntity sets parentId to its id, null
	 * clears it, and any other value leaves parentId unchanged.
	 */
	private void handleSpecialFieldValue(String fieldApiName, Object value){
		if(fieldApiName.equals("Parent")){
			if(value instanceof GenericEntity) {
				parentId = ((GenericEntity) value).id();
			}
			if(value == null){
				parentId = null;
			}
			retrieveObjectDefaults();
		}
	}

	/**
	 * Hook called with the built server entity before it is attached to the request and sent.
	 */
	protected void onPostBuild(GenericEntity entity){

	}

	@Override
	public void onActionDoneWasPressed() throws Exception {
		KeyboardUtil.hideKeyboard(activity);
		if(!(invalidFields.size() == 0 && !mandatoryFields.containsValue(false))){
			if(invalidFields.size() > 0) {
				String field_apiName = (String) ((HashMap<String, Object>) invalidFields.get(invalidFields.keySet().iterator().next()).additionalData).get("apiName");
				String definedIn = (String) ((HashMap<String, Object>) invalidFields.get(invalidFields.keySet().iterator().next()).additionalData).get("definedIn");
				// This is a card index, which matches formView's child index because initFormView
				// adds one card per group.
				int indexPath = getIndexPathForField(field_apiName, definedIn);
				View v = formView.getChildAt(indexPath);
				int top = Float.valueOf(v.getY()).intValue();
				scrollView.scrollTo(0, top);
			}
		}else {
			DataObjectsRequest request;
			ArrayList<BaseRequest> requests = new ArrayList<>();

			if (fieldsForRetrieve != null) {
				CreateAndRetrieveRequest createAndRetrieveRequest = new CreateAndRetrieveRequest(null);
				createAndRetrieveRequest.fields = fieldsForRetrieve;
				request = createAndRetrieveRequest;
			} else {
				request = new DataObjectsRequest(null);
				// Only the plain request gets an explicit Create or Update operation; the
				// create-and-retrieve request is used as it is.
				request.operation = isNew ? DataObjectsRequest.Operation.Create : DataObjectsRequest.Operation.Update;
			}
			request.isPrimaryRequest = true;
			requests.add(request);

			addSpecialRequests(requests);
			// A new item's save also carries the requests the optional listener adds for it.
			if (isNew && optionalListener != null) {
				List<BaseRequest> additionalRequests = optionalListener.addEditFragment_additionalRequests(this, changedEntity);
				if (additionalRequests != null) {
					requests.addAll(additionalRequests);
				}
			}
			request.entityId = changedEntity.id();

			UIHelper.showWaitingProgressView(activity);
			// buildServerObject calls the callback before it returns, so the bulk request is
			// created within this call.
			buildServerObject(request.entityId, requests, new CallBack(this, request, requests));
		}
	}

	@Override
	public void onOptionsMenuCreated(){
		if(mandatoryFields.size() > 0){
			activity.setActionDoneStatus(false);
		}
	}

	/**
	 * With a masterId, the bulk request is not sent here: it is passed to optionalListener if one
	 * is set. If callerId is also non-empty, a broadcast carrying callerId is sent and the
	 * activity finishes with an empty reference array. With no masterId, the request is sent and
	 * its result reaches bulkExecuteRequestSuccess.
	 */
	public void onBuildServerObjectCallback(GenericEntity entity, DataObjectsRequest request, List<BaseRequest> requests) {
		onPostBuild(entity);
		request.entity = entity;

		BulkExecuteRequest bulkExecuteRequest = new BulkExecuteRequest(this, requests, true);
		bulkExecuteRequest.questionListener = this;

		if (masterId != null) {
			if (optionalListener != null) {
				optionalListener.addEditFragment_requestCreated(this, bulkExecuteRequest);
			}
			if (callerId != null && callerId.length() > 0) {
				Intent intent = new Intent();
				intent.setAction(UIHelper.getRefToObjectBroadcastAction());
				intent.putExtra("callerId", callerId);

				activity.sendBroadcast(intent);

				String[] refsToObjects = new String[0];
				AddEditActivity addEditActivity = (AddEditActivity) activity;

				addEditActivity.onFragmentDone(refsToObjects);
			}
		} else {

			APP.network().sendRequest(bulkExecuteRequest);
		}
	}

	/**
	 * Carries the primary request and the request list until the entity is built; setEntity must
	 * be called before call, or the callback receives a null entity.
	 */
	public class CallBack implements Callable<Boolean> {
		GenericEntity entity;
		List<BaseRequest> requests;
		AddEditFragment fragment;
		DataObjectsRequest entityRequest;
		public  CallBack(AddEditFragment f, DataObjectsRequest request, List<BaseRequest> r){
			requests = r;
			fragment = f;
			entityRequest = request;
		}
		public void setEntity(GenericEntity entity) {
			this.entity = entity;
		}

		@Override
		public Boolean call() throws Exception {
			fragment.onBuildServerObjectCallback(entity, entityRequest, requests);
			return true;
		}
	}

	/**
	 * Entries in valuesForSpecialFields whose value is a Map add their "requests" list; such a map
	 * must contain that key.
	 */
	private void addSpecialRequests(List<BaseRequest> requests){
		for(Map.Entry<String, Object> entry : valuesForSpecialFields.entrySet()) {
			if(entry.getValue() instanceof Map){
				ArrayList<BaseRequest> additionalRequests = ((ArrayList<BaseRequest>)((Map)entry.getValue()).get("requests"));
				if(additionalRequests.size() > 0) {
					requests.addAll(additionalRequests);
				}
			}
		}
	}
	/**
	 * The entity holds the id, the master link, and one value for each changed field that is not
	 * "Dummy". A field whose handler says the server value is a request adds its own requests,
	 * built from old and new values, instead of a value. Values the handler declines are left out,
	 * and null values are sent as explicit nulls, so a cleared field on an existing entity reaches
	 * the server as null.
	 */
	protected void buildServerObject(String entityId, final ArrayList<BaseRequest> requests, final CallBack callback) throws Exception {

		GenericEntity entity = new GenericEntity();
		entity.setValue("id", entityId);

		if(masterField != null && masterId != null) {

			entity.setValue(masterField, masterId);
		}

		for (String field_apiName : changedFields.keySet()) {
			String field_definedIn = changedFields.get(field_apiName);

			//dummy fields are not sent to the server
			if(field_definedIn.equals("Dummy")) continue;

			final Object value = changedEntity.getValue(field_apiName);
			PresentationHandler handler = PresentationHandlersFactory.getHandlerForField(field_apiName, field_definedIn);

			if (handler.serverValueIsRequest()) {

				EntityChangeData changeData = new EntityChangeData();
				changeData.fieldApiName = field_apiName;
				changeData.newValue = value;
				if (originalEntity != null)
					changeData.oldValue = originalEntity.getValue(field_apiName);
				changeData.entityId = entityId;


				requests.addAll(handler.createRequests(changeData));

			} else {
				if (value != null) {
					if (handler.valueShouldBeSent(value)) {
						entity.setValue(field_apiName, handler.toServerValue(value));
					}
				} else {
					entity.setValue(field_apiName, null);
				}
			}
		}

		callback.setEntity(entity);
		callback.call();
	}

	@Override
	public void  requestWillBeResend(BaseRequest request){
		//override to customize question
	}

	@Override
	public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> response, boolean didRetrieveFromCache) {
		UIHelper.removeWaitingProgressView();
        String[] refsToObjects = new String[1];
        List<GenericEntity> newEntities = new ArrayList<>();
		if(request.equals(hiddenValuesRequest)){
			updateEntityFromAdditionalRequest(request, response);
		}else {
			
			if (isNew) {
                Map<String, Object> entityMap;
                if(fieldsForRetrieve == null) {
                    refsToObjects[0] = ((DataCreateResponseData) response.get(0).body).id;
                    entityMap = new HashMap<>();
                    entityMap.put("id", refsToObjects[0]);
                }else {
                    entityMap = (Map<String, Object>) (((DataObjectsResponseData) response.get(0).body).entity);
                }
                newEntities.add(new GenericEntity(entityMap));
                listener.addEditFragment_entitiesCreated(this, newEntities);

			} else {
				refsToObjects[0] = originalEntity.id();
			}
			AddEditActivity addEditActivity = (AddEditActivity) activity;
			addEditActivity.onFragmentDone(refsToObjects);
		}
	}

	@Override
	public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
		Log.e("AddEditFragment", error.message);
		UIHelper.removeWaitingProgressView();
		if(request.equals(hiddenValuesRequest)){
			initFormView();
			return;
		}
		ErrorMessage message = new ErrorMessage(activity);
		message.initWithErrorAndTitle(error.message, "Save Failed");
		message.show();
	}

	/**
	 * The index of the card holding the field: initFormView puts each group in a card of its own
	 * (one card when there is a single group). If nothing matches, the result is 0.
	 */
	private int getIndexPathForField(String field_apiName, String field_definedIn){
		int ret = 0;
		boolean found = false;
		int currentGroup = 0;
		int currentItem = 0;

		// Both loop conditions stop as soon as found is set, but each update step has already run.
		// Example: a match in group 2 leaves currentGroup at 3, and 3 - 1 gives 2.
		for(;currentGroup < groups.size() && !found; currentGroup++){
			ObjectPropertiesGroup group = groups.get(currentGroup);
			for(currentItem = 0; currentItem < group.headers.size() && !found; currentItem++){
				MobileHeader header = group.headers.get(currentItem);

				if(header.fieldApiName.equals(field_apiName) && header.classApiName.equals(field_definedIn)){
					found = true;
				}
			}
		}
		if(found){
			// the group counter was advanced once past the match
			ret = currentGroup - 1;
		}

		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}






	private void openKeyboard(EditText editor){
		// SHOW_IMPLICIT asks for the keyboard without forcing it.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
	}

	// Search
	public void searchBarTextDidBeginEditing(){
		retrieveAvailableFieldsAndRelationsIfNeeded();
	}

	/**
	 * Runs only while availableFieldsAndRelations is non-empty, and reads originalEntity's id, so
	 * it needs an existing entity. While the fetch runs, an empty card with a progress view is
	 * added at the bottom. When there are no requests, the map is set to null so this is not tried
	 * again; if nothing is hidden, the map stays and the check is repeated next time.
	 */
	private void retrieveAvailableFieldsAndRelationsIfNeeded(){
		if(availableFieldsAndRelations != null && !availableFieldsAndRelations.isEmpty()) {

			Map<String, List<String>> map = PropertiesSearchHelper.getFieldAndRelationsFromTypeName(availableFieldsAndRelations,
					visibleHeadersNames,
					GenericEntityHelper.typeNameFromId(originalEntity.id()));


			hiddenFieldsAndRelations = map.get("fieldsAndRelations");

			if (hiddenFieldsAndRelations != null && hiddenFieldsAndRelations.size() > 0) {
				List<BaseRequest> requests = PropertiesSearchHelper.createRequestForEntityWithFieldsAndRelations(originalEntity.id(),
						map.get("fields"),
						map.get("relations"),
						false);
				if (requests != null && requests.size() > 0) {
					formView.addView(getCard());
					CardView cardView = (CardView) (formView.getChildAt(formView.getChildCount() - 1));
					UIHelper.showWaitingProgressView(getActivity(), cardView);
					hiddenValuesRequest = new BulkExecuteRequest(this, requests, false);
					APP.dataAccess().retrieve(hiddenValuesRequest);
				} else {
					availableFieldsAndRelations = null;
				}
			}
		}
	}

	/**
	 * The first response item is the main entity only when it succeeded and is a GenericEntity;
	 * relations are then read from index 1, otherwise from index 0. The values are merged into
	 * both the working and the original entity, and permissions are rebuilt from the merged
	 * entity. availableFieldsAndRelations is set to null, which stops further fetches and lets
	 * applySearch show the hidden group. The form is rebuilt, with the current search applied if
	 * one is active.
	 */
	private void updateEntityFromAdditionalRequest(BulkExecuteRequest request, List<BulkResponseItem> response){
		GenericEntity e = null;
		boolean didGetMainSingleEntity = false;

		if(response.get(0).success && response.get(0).body instanceof GenericEntity){
			e = (GenericEntity)response.get(0).body;
			didGetMainSingleEntity = true;
			// merge the field permissions of both entities
			List<FieldPermission> fieldPermissions = changedEntity.permissions().fieldPermissions;
			fieldPermissions.addAll(e.permissions().fieldPermissions);
			e.permissions().fieldPermissions.addAll(fieldPermissions);
		}

		if(e == null){
			e =  new GenericEntity();
		}
		PropertiesSearchHelper.addRelationsToEntityFromRequestWithRequestDataAtIndex(e, request, response, didGetMainSingleEntity ? 1 : 0, response.size() - 1);

		changedEntity.addFieldValues(e.getFieldValues());
		permissions = extractPermissions(changedEntity);
		originalEntity.addFieldValues(e.getFieldValues());

		availableFieldsAndRelations = null;

		if(searchString != null && searchString.trim().length() > 0){
			applySearch(searchString);
		}else{
			initFormView();
		}
	}

	/**
	 * Blank text brings back the original groups. Any other text filters them, and once the hidden
	 * fetch has finished it also appends a group for matching hidden fields to the filtered list.
	 */
	public void applySearch(String searchText){
		searchString = searchText;
		if(searchString == null || searchString.trim().length() == 0) {
			groups = originalGroups;
		} else {
			groups = PropertiesSearchHelper.searchGroupsWithText(originalGroups, searchString);
			if(hiddenFieldsAndRelations != null && hiddenFieldsAndRelations.size() > 0) {
				String typeName = GenericEntityHelper.typeNameFromId(originalEntity.id());
				if (availableFieldsAndRelations == null) {
					ObjectPropertiesGroup hiddenGroup = PropertiesSearchHelper.createHiddenGroupWithFieldsAndRelations(hiddenFieldsAndRelations, typeName, searchString);
					if (hiddenGroup != null) {
						groups.add(hiddenGroup);
					}
				}
			}
		}
		initFormView();
	}

	@Override
	public GenericEntity addEditAdapterGetEntity(AddEditAdapter adapter) {
		return changedEntity;
	}

	@Override
	public boolean addEditAdapterIsNew(AddEditAdapter adapter) {
		return isNew;
	}

	@Override
	public Map<String, PermissionsValue.FieldPermissions> addEditAdapterGetPermissions(AddEditAdapter adapter) {
		return permissions;
	}

	/**
	 * Lets the host supply defaults and extra requests, and hear about cancel and request
	 * creation. Every call in this class except the one in onBackPressed checks optionalListener
	 * for null first.
	 */
	public interface OptionalListener{
		void addEditFragmentDidCancel(AddEditFragment fragment);
		void addEditFragment_requestCreated(AddEditFragment fragment, BulkExecuteRequest request);
		void addEditFragment_requestFailed(AddEditFragment fragment, BulkExecuteRequest request);
		List<BaseRequest> addEditFragment_additionalRequests(AddEditFragment fragment, GenericEntity entity);
		List<EntityDefaultData> addEditFragment_specialObjectDefaults(AddEditFragment fragment);
		List<EntityDefaultData> addEditFragment_formSelectionField_specialObjectDefaults(AddEditFragment fragment, FormBaseField field);
		List<BaseRequest> addEditFragment_formSelectionField_additionalRequests(AddEditFragment fragment, FormBaseField field, GenericEntity entity);
	}
}
