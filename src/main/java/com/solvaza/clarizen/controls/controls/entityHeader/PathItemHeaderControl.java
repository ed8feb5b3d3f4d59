/*
 * Adds a breadcrumb path line under the title and a sheet for moving up the hierarchy.
 * fieldsForRetrieve adds the related fields each type's path needs, and fillWithEntity writes the
 * path as soon as the base work is posted. Tapping the path on a work item rebuilds pathItems with
 * a parallel list of labels and hands the sheet to the listener. onActionSheetItemClicked then
 * maps the chosen row back to pathItems.
 */
package com.solvaza.clarizen.controls.controls.entityHeader;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.actionsSheet.ActionsSheet;
import com.solvaza.clarizen.data.actionSheet.ActionSheetData;
import com.solvaza.clarizen.helpers.ItemPathHelper;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class PathItemHeaderControl extends BaseEntityHeaderControl implements ActionsSheet.ActionSheetListener {
    /**
     * Targets for the last sheet built; entry i matches the i-th label shown.
     */
    private List<GenericEntity> pathItems;

    public PathItemHeaderControl(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    @Override
    public List<String> fieldsForRetrieve() {

        String superClass = APP.metadata().getSuperClassForType(typeName);
        List<String> fields = super.fieldsForRetrieve();

        // Exact type names are checked before the superclass, so these three types get only their
        // own related display field and never reach the branches below.
        if (typeName.equals("Expense")) {
            fields.add("ExpenseSheet." + APP.metadata().getTypeDisplayField("ExpenseSheet"));

        } else if (typeName.equals("ExpenseSheet")) {
            fields.add("Project." + APP.metadata().getTypeDisplayField("Project"));

        } else if (typeName.equals("User")) {
            fields.add("JobTitle." + APP.metadata().getTypeDisplayField("JobTitle"));

        } else if (superClass.equals("WorkItem")) {
            // Work items fetch the parent, the grandparent and the project for the path, plus
            // status and instance number.
            fields.add("Parent.Name");
            fields.add("Parent.Parent");
            fields.add("Parent.Project");
            fields.add("Project.Name");
            fields.add("TrackStatus");
            fields.add("InstanceNumber");
        } else if (superClass.equals("Case")) {
            // Cases fetch the assignee's display field and state.
            fields.add("AssignedTo." + APP.metadata().getTypeDisplayField("User"));
            fields.add("AssignedTo.State");
        }

        return fields;
    }



    @Override
    public void fillWithEntity(GenericEntity entity) {
        super.fillWithEntity(entity);
        // Unlike the title, the path is set at once, before the base's posted work runs.
        String path = ItemPathHelper.getPathForData(entity);
        TextView tv = (TextView) view.findViewById(R.id.item_header_path);
        // A null or empty path shows "-" instead of blank text.
        if (path == null || path.isEmpty()) {
            path = "-";
        }
        if (isWhite) {
            tv.setTextColor(getResources().getColor(R.color.c_black));
        }
        tv.setText(path);
        tv.setOnClickListener(new OnPathClickListener());
    }

    private void didTapPath() {
        // The listener supplies the activity here, so it must be set before the path can be
        // tapped.
        UIHelper.hideKeyboard(listener.entityHeaderGetBaseActivity(), null);
        String superClass = APP.metadata().getSuperClassForType(typeName);
        // Only work items open a sheet; for any other type the tap only hides the keyboard.
        if (superClass.equals("WorkItem")) {

            // pathItems is replaced on every tap, even when no sheet follows.
            pathItems = new ArrayList<GenericEntity>();

            GenericEntity parent = entity.valueAs(GenericEntity.class, "Parent");
            // Without a parent no sheet is built. With one, the parent is index 0 and the project,
            // if added, is index 1.
            if (parent != null) {
                List<String> pathItemNames = new ArrayList<String>();
                pathItemNames.add("Go to parent");

                ActionsSheet actionsSheet = new ActionsSheet();
                actionsSheet.listener = this;

                pathItems.add(parent);
                // offer the item's project too, unless it is the parent itself
                if (!"Project".equals(typeName)) {
                    GenericEntity project = entity.valueAs(GenericEntity.class, "Project");
                    if (project != null && !project.id().equals(parent.id())) {
                        pathItems.add(project);
                        pathItemNames.add("Go to project");
                    }
                }
                // Labels are passed in the same order as pathItems, so the indexes line up.
                ActionSheetData actionSheetData = new ActionSheetData(null, pathItemNames);
                View sheet = actionsSheet.getActionSheetView(actionSheetData);
                listener.entityHeaderDidCreateActionSheet(sheet);
            }

        }
    }

    @Override
    public void onActionSheetItemClicked(int index) {
        // Indexes past the list are ignored. For example, index 1 with only the parent stored does
        // nothing.
        if (index < pathItems.size()) {
            listener.entityHeaderPathItemClicked(pathItems.get(index));
        }
    }

    @Override
    protected int getImageViewId() {
        return R.id.item_header_icon;
    }

    @Override
    protected int getLayoutFile() {
        return R.layout.custom_path_item_header;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.item_header_title;
    }

    private class OnPathClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            didTapPath();
        }
    }
}
