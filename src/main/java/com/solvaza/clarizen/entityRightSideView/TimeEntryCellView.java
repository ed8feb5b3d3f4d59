/*
 * Shows the time reported for a row. If a related time entry exists, the cell shows its duration,
 * colored by state, with an overtime mark. If there is no related entry, it shows an entry icon,
 * but only when the row allows reporting. The related entry is found through a relation name
 * passed as listConfig. Taps on the text or the icon go to the cell listener with the row
 * position, and the row's id and Name are stored as the base class identifier and display.
 */
package com.solvaza.clarizen.entityRightSideView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.metadata.enums.PresentationType;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;
import com.solvaza.clarizen.valueTypes.DurationValue;
import com.solvaza.clarizen.valueTypes.PickupValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Map;

public class TimeEntryCellView extends EntityCellDetailView {
    /**
     * Id of the related time entry, or null when the row has none.
     */
    public String entityId;
    private View view;
    private boolean isOvertime;
    private boolean isEmpty;
    private ImageView enterTimeIcon;
    private TextView text;

    public TimeEntryCellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.time_entry_view, this);

        enterTimeIcon = (ImageView)view.findViewById(R.id.time_entry_image);
        text = (TextView) view.findViewById(R.id.time_entry_text);
        final TimeEntryCellView that = this;

        // The text and the icon send the same callback, and itemPosition is read at tap time.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.entityCellDetailViewDidTapView(that, itemPosition);
            }
        });

        enterTimeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.entityCellDetailViewDidTapView(that, itemPosition);
            }
        });
    }

    @Override
    protected void fillWithDataHeaderAndEmptyString(GenericEntity dataItem, MobileHeader header, String emptyString, Object listConfig) {

        GenericEntity relatedEntity = null;
        // When listConfig is a String, it names the row's relation that holds the time entry.
        if (listConfig != null && listConfig instanceof String){
            String relationApiName = (String) listConfig;
            Object relationValue = dataItem.getValue(relationApiName);
            if (relationValue != null){
                // The relation arrives either as a GenericEntity or as a list of maps. In the list
                // case only the first item is used, and an empty list throws
                // IndexOutOfBoundsException.
                if (relationValue instanceof GenericEntity){
                    relatedEntity = (GenericEntity) relationValue;
                } else {
                    ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) relationValue;
                    relatedEntity = new GenericEntity(list.get(0));
                }
            }
        }

        // The identifier and display come from the row, not from the entry. If Name is missing,
        // the display keeps the value from an earlier fill.
        setEntityIdentifier(dataItem.id());

        Object dataItemName = dataItem.getValue("Name");

        if (dataItemName != null)
            setEntityDisplay(dataItemName.toString());

        if (relatedEntity != null) {
            entityId = relatedEntity.id();

            isEmpty = false;
            // A built header for Timesheet Duration lets the duration handler format the value as
            // it would for that field.
            MobileHeader durationHeader = new MobileHeader();
            durationHeader.classApiName = "Timesheet";
            durationHeader.fieldApiName = "Duration";
            PresentationHandler durationPresentationHandler = PresentationHandlersFactory.getHandlerByType(PresentationType.Duration);

            Object durationValue = relatedEntity.getValue("Duration");

            if (durationValue != null) {
                Gson parser = new GsonBuilder().create();
                // Round-trips the raw value through JSON so Gson turns whatever map form it has
                // into a DurationValue.
                DurationValue duration = parser.fromJson(parser.toJson(durationValue), DurationValue.class);
                String durationString = durationPresentationHandler.getListValueDisplay(duration, durationHeader, relatedEntity);

                // A null or empty formatted string leaves the text and icon visibility as the last
                // fill set them.
                if (durationString != null && !durationString.isEmpty()) {
                    enterTimeIcon.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(durationString);
                }
            }
            // State is matched by its string form against fixed paths such as /State/Submitted.
            // Any other state keeps the current text color.
            PickupValue state = relatedEntity.valueAs(PickupValue.class, "State");
            final String statePrefix = "/State";
            if (state != null) {
                if (state.toString().equals(statePrefix + "/Un Submitted")) {
                    text.setTextColor(getResources().getColor(R.color.c_accent));
                } else if (state.toString().equals(statePrefix + "/Submitted")) {
                    text.setTextColor(getResources().getColor(R.color.c_gray_6));
                } else if (state.toString().equals(statePrefix + "/Approved")) {
                    text.setTextColor(getResources().getColor(R.color.c_object_green));

                }
            }

            // Boolean.parseBoolean is true only for "true" in any letter case, so null or any
            // other value hides the overtime mark.
            isOvertime = false;
            Object isOvertimeValue = relatedEntity.getValue("Overtime");
            if (isOvertimeValue != null)
                isOvertime = Boolean.parseBoolean(isOvertimeValue.toString());


            View overtimeImageView = view.findViewById(R.id.time_entry_overtime_image);
            overtimeImageView.setVisibility(isOvertime ? View.VISIBLE : View.GONE);
        } else {
            // No related entry, so the id and the overtime mark are cleared and the duration text
            // is hidden.
            entityId = null;
            isEmpty = true;
            isOvertime = false;
            view.findViewById(R.id.time_entry_overtime_image).setVisibility(View.GONE);

            text.setVisibility(View.GONE);

            /*
                Only if can report - show the time-entry options
             */
            Object canReportObj = dataItem.getValue("canReport");
            // Parsed the same way as Overtime. A missing or non-"true" canReport leaves the icon
            // hidden and disabled.
            boolean canReport = false;
            if (canReportObj != null)
                canReport = Boolean.parseBoolean(canReportObj.toString());

            enterTimeIcon.setVisibility(canReport ? View.VISIBLE : View.GONE);
            enterTimeIcon.setEnabled(canReport);
        }
    }
}
