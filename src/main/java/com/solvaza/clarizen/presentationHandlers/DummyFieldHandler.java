/*
 * Chooses the cell detail view from the field name given at construction: an accessory view for
 * "ObjectHierarchy", a time-entry view for "TimeEntry", and the inherited view for any other name.
 */
package com.solvaza.clarizen.presentationHandlers;

import android.content.Context;

import com.solvaza.clarizen.entityRightSideView.EntityAccessoryView;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.entityRightSideView.TimeEntryCellView;

public class DummyFieldHandler extends PresentationHandler<Object, Object> {
    /**
     * Compared case-sensitively with equals, so a null name throws as soon as a cell is created.
     */
    private String fieldName;

    public DummyFieldHandler(String name){
        fieldName = name;
    }

    @Override
    public EntityCellDetailView createCellDetailView(Context context) {
        EntityCellDetailView cell = null;

        if(fieldName.equals("ObjectHierarchy")){
            cell = new EntityAccessoryView(context, null);
        }else if(fieldName.equals("TimeEntry")){
            cell = new TimeEntryCellView(context, null);
        }else{
            cell = super.createCellDetailView(context);
        }

        return cell;
    }
}
