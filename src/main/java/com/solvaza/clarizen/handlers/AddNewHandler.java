/*
 * Drives the "add new object" flow: it works out which types may be created, fetches each type's
 * object wizard view definition, and hands a configured AddEditFragment to the caller. A
 * definition arrives asynchronously in two steps. First comes the view id, either cached in
 * preferences under "preferencesWizardView-" plus the resolved type or fetched with
 * CurrentViewIdRequest. Then MobileDefinitionRequest fetches the definition itself. prepare tells
 * listener right away when the definition is already stored; otherwise it records the waiting
 * type, and the success callback runs prepare again. Fragment callbacks are relayed to listener,
 * or to optionalListener when that is set.
 */
package com.solvaza.clarizen.handlers;

import android.app.Fragment;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.activities.AddEditActivity;
import com.solvaza.clarizen.addEdit.EntityDefaultData;
import com.solvaza.clarizen.data.view.CurrentViewIdResponseData;
import com.solvaza.clarizen.data.view.definitions.roots.ObjectPropertiesViewDefinition;
import com.solvaza.clarizen.formComponents.fields.FormBaseField;
import com.solvaza.clarizen.fragments.form.AddEditFragment;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.GoogleAnalyticsHelper;
import com.solvaza.clarizen.interfaces.AddEditHandlerInterface;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.network.view.CurrentViewIdRequest;
import com.solvaza.clarizen.network.view.MobileDefinitionRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddNewHandler implements AddEditHandlerInterface, MobileDefinitionRequest.Listener,
		CurrentViewIdRequest.Listener, AddEditFragment.Listener, AddEditFragment.OptionalListener
{
	public interface Listener
	{
		void addNewHandlerIsReady(AddNewHandler addNewHandler);
		void addNewHandler_entitiesCreated(AddNewHandler addNewHandler, List<GenericEntity> createdEntities);
		void addNewHandlerDidCancel (AddNewHandler addNewHandler);
	}

	public interface OptionalListener
	{
		void addNewHandler_requestCreated(AddNewHandler addNewHandler, BulkExecuteRequest bulkExecuteRequest);
		void addNewHandler_requestFailed(AddNewHandler addNewHandler, BulkExecuteRequest bulkExecuteRequest);

        List<EntityDefaultData> addNewHandler_specialObjectDefaults(AddNewHandler addNewHandler, AddEditFragment addEditFragment);
        List<EntityDefaultData> addNewHandler_formSelectionField_specialObjectDefaults (AddNewHandler addNewHandler, FormBaseField field);
        List<BaseRequest> addNewHandler_formSelectionField_additionalRequests (AddNewHandler addNewHandler,
                                                                          FormBaseField field, GenericEntity targetEntity);
        List<BaseRequest> addNewHandler_additionalRequests(AddNewHandler addNewHandler, GenericEntity targetEntity);
	}

	public Listener listener;
	public OptionalListener optionalListener;

	/**
	 * Keyed by resolved type name; only mobileDefinitionRequestSuccess fills it.
	 */
	private Map<String, ObjectPropertiesViewDefinition> objectWizardViews = new HashMap <String, ObjectPropertiesViewDefinition>();
	/**
	 * Maps a view id to its resolved type name. It is filled before each definition request so
	 * that the success and error callbacks can find the type again.
	 */
	private Map <String, String> viewIdsMap = new HashMap <String, String>();
	protected List<String> typeNames;
	/**
	 * The type currently selected; prepare sets it and getPreparedFragment reads it.
	 */
	protected String typeName;

	public List<String> fieldsForRetrieve;
	public String masterId;
	public String masterField;
	public boolean disableSaveAndNew;
	public boolean isDark;

	public AddNewHandler () {
	}

	public AddNewHandler(AddNewHandler.Listener listener, String typeName, List<String> specialTypes) {
		// Set before initWithType sends requests whose callbacks may call listener.
		this.listener = listener;

		this.initWithType(typeName, specialTypes);
	}

	public AddNewHandler(AddNewHandler.Listener listener, String typeName) {
		this(listener, typeName, null);
	}

	public void initWithType (String typeName, List<String> specialTypes)
	{
		this.typeNames = this.getTypeNames(typeName, specialTypes);
		// One asynchronous request chain is started per allowed type, so definitions can arrive in
		// any order.
		for (String type : typeNames)  {
			retrieveObjectWizardView(type);
		}
	}


	protected List<String> getTypeNames (String typeName, List<String> specialTypes)
	{
		return AddNewHandlerHelper.getTypeNames(typeName, specialTypes);
	}
	
	public boolean hasAllowedTypes ()
	{
		// False when the user may add none of the candidate types.
		return typeNames.size() > 0;
	}
	
	protected void addSpecialTypes (List<String> specialTypes) {
		// initWithType must run first so that typeNames is not null. Appended types get no
		// definition request.
		typeNames.addAll(specialTypes);
	}

	// Retrieve definition

	private String typeIsWaitingForDefinition;

	/**
	 * Resolved type names whose definition request has already been retried once.
	 */
	private Set<String> retriedTypes = new HashSet<String>();

	private void cancelWaitingType(String resolvedTypeName) {
		// Callbacks carry resolved type names while the waiting type is stored as passed to
		// prepare, so it is resolved before comparing. listener is told to cancel only when a
		// prepare is actually waiting for that type.
		if (typeIsWaitingForDefinition != null
				&& GenericEntityHelper.resolveTypeNameForDefinition(typeIsWaitingForDefinition).equals(resolvedTypeName)) {
			typeIsWaitingForDefinition = null;
			listener.addNewHandlerDidCancel(this);
		}
	}

	private void retrieveObjectWizardView(String typeName) {
		typeName = GenericEntityHelper.resolveTypeNameForDefinition(typeName);
		String objectWizardViewId = APP.preferences().getString("preferencesWizardView-" + typeName, null);
		// A cached view id skips the view-id request and goes straight to the definition request;
		// without one, currentViewIdRequestSuccess continues the chain.
		if (objectWizardViewId != null) {
			viewIdsMap.put(objectWizardViewId, typeName);
			retrieveViewDefinition(objectWizardViewId);
		} else {
			CurrentViewIdRequest request = new CurrentViewIdRequest(this,  typeName,"ObjectWizardView");
			APP.dataAccess().retrieve (request);
		}
	}

	private void retrieveViewDefinition(String viewId) {
		MobileDefinitionRequest request = new MobileDefinitionRequest(this, viewId, null);
		APP.dataAccess().retrieve(request);
	}

	public ObjectPropertiesViewDefinition getViewDefinitionForType (String typeName) {
		// Uses the same resolved key as the store, so callers may pass an unresolved type name.
		typeName = GenericEntityHelper.resolveTypeNameForDefinition(typeName);
		return objectWizardViews.get(typeName);
	}


	//	Implement AddEditHandlerIntreface

	@Override
	public void prepare(String typeName)
	{
		// A null argument keeps the previous type, so prepare(null) re-prepares the current
		// selection.
		if (typeName != null)
			this.typeName = typeName;

		if (this.handleSpecialType(this.typeName))
			return;

		// Only one type can wait at a time; a later prepare with a missing definition replaces the
		// earlier waiting type.
		definition = getViewDefinitionForType(this.typeName);
		if (definition != null) {
			listener.addNewHandlerIsReady(this);
		} else {
			typeIsWaitingForDefinition = this.typeName;
		}
	}

	@Override
	public Fragment getPreparedFragment()
	{
		// Special types produce no fragment.
		if (this.handleSpecialType(typeName))
			return null;

		ObjectPropertiesViewDefinition definition = getViewDefinitionForType(typeName);
		if (definition != null) {
			AddEditFragment fragment = fragmentInstance();
			fragment.typeName = typeName;
			fragment.viewDefinition = definition;
			fragment.masterId = masterId;
			fragment.masterField = masterField;
			// "User" gets the prefix "Invite " and every other type gets "Add ", followed by the
			// type's metadata label.
			fragment.titleText = ( typeName.equals("User") ? "Invite " : "Add " ) + APP.metadata().getTypeDescription(typeName).label;
			fragment.fieldsForRetrieve = fieldsForRetrieve;
			fragment.disableSaveAndNew = disableSaveAndNew;
			fragment.listener = this;
			fragment.optionalListener = this;

			return fragment;
		}  else {
			// Marks the type as waiting, so that a later definition arrival calls prepare and then
			// listener.addNewHandlerIsReady.
			typeIsWaitingForDefinition = typeName;
		}

		return null;
	}

	protected boolean handleSpecialType (String typeName)
	{
		return false;
	}

	protected AddEditActivity activityInstance ()
	{
		return new AddEditActivity ();
	}


	protected AddEditFragment fragmentInstance ()
	{
		return new AddEditFragment();
	}

	private ObjectPropertiesViewDefinition definition;

	// Implement mobileDefinitionRequest.listener

	@Override
	public void	mobileDefinitionRequestSuccess(MobileDefinitionRequest request, Object mobileDefinition, boolean isCached) {
		// The definition is stored under the type that viewIdsMap recorded for this view id.
		objectWizardViews.put(viewIdsMap.get(request.viewId), (ObjectPropertiesViewDefinition)mobileDefinition);

		// Any definition arrival retries the waiting type. The field is cleared first so that
		// prepare can set it again if that type's definition is still missing.
		if (typeIsWaitingForDefinition != null) {
			String t = typeIsWaitingForDefinition;
			typeIsWaitingForDefinition = null;

			this.prepare(t);
		}
	}

	@Override
	public void	mobileDefinitionRequestError(MobileDefinitionRequest request, ResponseError error) {
		String typeName = viewIdsMap.get(request.viewId);

		// Drops the cached view id, since it may point to a stale view, so the retry goes through
		// CurrentViewIdRequest. In SharedPreferences, putting null removes the key.
		APP.preferences().edit().putString("preferencesWizardView-" + typeName, null).apply();
		// Retried only once per type; a second failure cancels a prepare waiting for this type.
		if (retriedTypes.add(typeName)) {
			retrieveObjectWizardView(typeName);
		} else {
			cancelWaitingType(typeName);
		}
	}

	// Implement currentViewIdRequest.listener

	@Override
	public void currentViewIdRequestSuccess(CurrentViewIdRequest request, CurrentViewIdResponseData data) {
		// Caches the view id for later sessions, maps it back to the type, and continues to the
		// definition request.
		APP.preferences().edit().putString("preferencesWizardView-" + request.typeName, data.id).apply();
		viewIdsMap.put(data.id, request.typeName);
		retrieveViewDefinition(data.id);
	}

	@Override
	public void currentViewIdRequestError(CurrentViewIdRequest request, ResponseError error)
	{
		// A view-id failure is not retried; it only cancels a prepare waiting on this type.
		cancelWaitingType(request.typeName);
	}

	// Implement addFormFragmentListener

	@Override
	public void	addEditFragmentDidCancel(AddEditFragment fragment)
	{
		listener.addNewHandlerDidCancel(this);
	}

	@Override
	public void addEditFragment_entitiesCreated(AddEditFragment fragment, List<GenericEntity> createdEntities)
	{
		// The label uses the first created entity's type. For example, a created Task gives "Task
		// added", and an empty list keeps "Entities Created".
		String label = "Entities Created";
		if (!createdEntities.isEmpty())
		{
			String typeName = GenericEntityHelper.typeNameFromId(createdEntities.get(0).id());
			label = typeName + " added";
		}
		GoogleAnalyticsHelper.trackEvent(ActivitiesDataManager.getAppContext(), "Creation", label);
		
		listener.addNewHandler_entitiesCreated(this, createdEntities);
	}

	@Override
	public void addEditFragment_requestCreated(AddEditFragment fragment, BulkExecuteRequest bulkCreateRequest)
	{
		// optionalListener is optional. Relays with no return value do nothing without it, and the
		// ones below return null.
		if (this.optionalListener != null)
		{
			this.optionalListener.addNewHandler_requestCreated(this, bulkCreateRequest);
		}
	}

	@Override
	public void addEditFragment_requestFailed(AddEditFragment fragment, BulkExecuteRequest bulkExecuteRequest)
	{
		if (this.optionalListener != null)
		{
			this.optionalListener.addNewHandler_requestFailed(this, bulkExecuteRequest);
		}
	}

	@Override
	public List<EntityDefaultData> addEditFragment_specialObjectDefaults (AddEditFragment fragment)
	{
		if (this.optionalListener != null)
		{
			return this.optionalListener.addNewHandler_specialObjectDefaults(this, fragment);
		}
		return null;
	}

	@Override
	public List<EntityDefaultData> addEditFragment_formSelectionField_specialObjectDefaults (AddEditFragment fragment, FormBaseField field)
	{
		if (this.optionalListener != null)
		{
			return this.optionalListener.addNewHandler_formSelectionField_specialObjectDefaults(this, field);
		}
		return null;
	}

    @Override
    public List<BaseRequest> addEditFragment_additionalRequests(AddEditFragment fragment, GenericEntity targetEntity)
    {
        if (this.optionalListener != null)
        {
            return this.optionalListener.addNewHandler_additionalRequests(this, targetEntity);
        }
        return null;
    }

    @Override
    public List<BaseRequest> addEditFragment_formSelectionField_additionalRequests(AddEditFragment fragment, FormBaseField field, GenericEntity targetEntity)
    {
        if (this.optionalListener != null)
        {
            return this.optionalListener.addNewHandler_formSelectionField_additionalRequests(this, field, targetEntity);
        }
        return null;
    }
}
