/*
 * Offers the child types that can be added under an existing entity, plus a shortcut-link entry,
 * and starts whichever one the user picks. initWithEntityId builds the type list from the entity's
 * type and appends "ShortcutLink". showForm then does one of three things: asks addChildListener
 * to host an action sheet of type labels, prepares the only type directly, or shows a permission
 * toast when the list is empty. Picking "ShortcutLink" is intercepted by handleSpecialType, which
 * opens an AddRelatedHandler on the "Shortcuts" relation and relays its completion back to
 * addChildListener.
 */
package com.solvaza.clarizen.handlers;

import android.view.View;
import android.widget.Toast;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;

import java.util.ArrayList;
import java.util.List;

public class AddChildHandler extends AddNewHandler implements AddRelatedHandler.AddRelatedListener, ActionsSheet.ActionSheetListener
{
	private AddRelatedHandler addShortcutHandler;

	private ActionsSheet actionsSheet;

	public interface AddChildHandlerListener
	{
		void addChildHandlerIsDoneWithAddRelatedHandler(AddChildHandler addChildHandler, AddRelatedHandler addRelatedHandler, boolean success);

		void addChildHandlerDidCreateActionSheet(AddChildHandler addChildHandler, View actionSheetView);

		View addChildHandlerGetViewToShow(AddChildHandler addChildHandler);
	}

	public AddChildHandlerListener addChildListener;

	public AddChildHandler initWithEntityId(String entityId)
	{
		// initWithType calls the overridden getTypeNames below, so a "Project" id starts the list
		// as Project, Milestone, Task, and a wizard-view request is sent at once for each of them.
		// objectId is needed later by handleSpecialType.
		this.initWithType(GenericEntityHelper.typeNameFromId(entityId), null);
		objectId = entityId;

		List<String> typesToAdd = new ArrayList<String>();
		typesToAdd.add("ShortcutLink");

		// Appended after initWithType has sent its requests, so no wizard-view definition is
		// fetched for "ShortcutLink"; handleSpecialType deals with it instead.
		this.addSpecialTypes(typesToAdd);

		return this;
	}

	public List<String> getTypeNames()
	{
		return typeNames;
	}

	private String objectId;

	public void showForm()
	{
		// After initWithEntityId the list holds at least "Task" and "ShortcutLink", so that path
		// always reaches the action-sheet branch.
		if (typeNames.size() > 1)
		{
			this.createActionSheet();
		}
		else if (typeNames.size() > 0)
		{
			this.prepare(typeNames.get(0));
		}
		else
		{
			Toast.makeText(ActivitiesDataManager.getAppContext(), "You don't have permissions to add a new object", Toast.LENGTH_LONG).show();
		}
	}

	private void createActionSheet()
	{
		List<String> itemsFormats = new ArrayList<String>();
		for (String type : typeNames)
		{
			itemsFormats.add(APP.metadata().getTypeLabel(type));
		}

		actionsSheet = new ActionsSheet();
		actionsSheet.listener = this;

		// Labels were added in typeNames order, so an item index in the sheet is also an index
		// into typeNames, which onActionSheetItemClicked relies on.
		ActionSheetData dataCollection = new ActionSheetData("", itemsFormats);
		View actionsSheetView = actionsSheet.getActionSheetView(dataCollection);

		// addChildListener must be set before showForm; the sheet view is only handed over, and
		// this handler does not display it.
		addChildListener.addChildHandlerDidCreateActionSheet (this, actionsSheetView);
	}

	@Override
	protected List<String> getTypeNames (String typeName, List<String> specialTypes)
	{
		List<String> types = new ArrayList<String>();

		// The type is read from the entity id, and specialTypes is ignored. For "Project" the
		// result is [Project, Milestone, Task]; for any other type it is [Task].
		if (typeName.equals("Project"))
		{
			types.add("Project");
			types.add("Milestone");
		}

		types.add("Task");

		return types;
	}

	@Override
	protected boolean handleSpecialType(String typeName)
	{
		// Only "ShortcutLink" is handled here. The view hosting the related-item form comes from
		// addChildListener, so it must be set by this point.
		if (typeName.equals("ShortcutLink"))
		{
			addShortcutHandler = new AddRelatedHandler().initWithRelationAndResourceId("Shortcuts", objectId);
			addShortcutHandler.listener = this;
			addShortcutHandler.retrieveAssigned = true;

			View viewToShow = addChildListener.addChildHandlerGetViewToShow(this);
			addShortcutHandler.showForm(viewToShow);
		}

		// Returns false in every case, so prepare continues with its definition lookup even after
		// the shortcut form is shown.
		return false;
	}

	// Implement addRelatedHandler.listener

	@Override
	public void	addRelatedHandlerIsDone(AddRelatedHandler addRelatedHandler, boolean success)
	{
		// The related handler's result is passed on unchanged, together with this handler.
		addChildListener.addChildHandlerIsDoneWithAddRelatedHandler(this, addRelatedHandler, success);
	}

	@Override
	public void addRelatedHandlerIsReadyWithEntitySelectionFragment(AddRelatedHandler addRelatedHandler)
	{

	}

	@Override
	public void addRelatedHandlerIsReadyWithAddEditFragment(AddRelatedHandler addRelatedHandler)
	{

	}

	@Override
	public void addRelatedHandlerDidCreateRelationSheet (View relationSheetView)
	{

	}

	// Implement actionsSheet.listener

	@Override
	public void onActionSheetItemClicked(int itemIndex)
	{
		// Indexes at or beyond the end of typeNames are ignored.
		if (itemIndex < typeNames.size())
			prepare(typeNames.get(itemIndex));
	}


}
