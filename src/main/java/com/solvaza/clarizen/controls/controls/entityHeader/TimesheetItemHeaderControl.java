/*
 * Timesheet header that adds a duration line under the title. Duration joins the retrieved fields,
 * and fillWithEntity fills it right after posting the base work, so the duration text is set
 * before the title.
 */
package com.solvaza.clarizen.controls.controls.entityHeader;

import android.content.Context;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;

import java.util.List;

public class TimesheetItemHeaderControl extends BaseEntityHeaderControl{

    public TimesheetItemHeaderControl(Context context) {
        super(context);
    }

    @Override
    public List<String> fieldsForRetrieve() {
        List<String> fields = super.fieldsForRetrieve();
        // Read by fillWithEntity below to fill the duration label.
        fields.add("Duration");
        return fields;
    }

    @Override
    public void fillWithEntity(GenericEntity entity) {
        super.fillWithEntity(entity);

        // The handler and header are fixed to Timesheet.Duration whatever typeName holds. The
        // MobileHeader tells getPropertiesValueDisplay which field of the entity to format.
        PresentationHandler presentationHandler = PresentationHandlersFactory.getHandlerForField("Duration","Timesheet");
        MobileHeader mobileHeader = new MobileHeader();
        mobileHeader.fieldApiName = "Duration";
        mobileHeader.classApiName = "Timesheet";
        TextView labelDuration = (TextView) view.findViewById(R.id.item_header_detail_title);
        labelDuration.setText(presentationHandler.getPropertiesValueDisplay(mobileHeader, entity));
    }

    @Override
    protected int getLayoutFile() {
        return R.layout.custom_timesheet_item_header;
    }

    @Override
    protected int getImageViewId() {
        return R.id.item_header_icon;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.item_header_title;
    }

}
