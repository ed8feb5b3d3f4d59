/*
 * Shows an entity's properties as a scrollable list of grouped cells and lets a search text narrow
 * them. buildWithEntityInGroups stores the entity and groups, then buildGroups posts the view
 * construction to a Handler; removeFields cancels any pending post and empties the container
 * before each full rebuild. Searching has two phases: onSearchStartEditing fetches fields that are
 * not among the visible headers through a bulk request, bulkExecuteRequestSuccess merges them into
 * the entity, and applySearch then appends a group of matching hidden fields. Scroll movement is
 * passed on to the PropertiesViewListener.
 */
package com.solvaza.clarizen.controls.controls.properties;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.bulk.BulkResponseItem;
import com.solvaza.clarizen.data.dataObjects.DataMultipleRetrieveResponseData;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ObjectPropertiesGroup;
import com.solvaza.clarizen.helpers.PropertiesSearchHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.BaseRequest;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.bulk.BulkExecuteRequest;
import com.solvaza.clarizen.presentationHandlers.PresentationHandler;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertiesViewControl extends RelativeLayout implements BulkExecuteRequest.Listener, ScrollControl.ScrollControlListener {

    /**
     * Read when each group control is created, so changing it affects only groups built
     * afterwards.
     */
    public boolean disableTap = false;

    private LinearLayout container;
    private LayoutInflater inflater;
    private RelativeLayout view;
    private GenericEntity entity;
    private List<ObjectPropertiesGroup> originalGroups;
    private List<ObjectPropertiesGroup> currentGroups;
    private String searchText;
    /**
     * Names of fields and relations absent from the visible headers, taken from the
     * "fieldsAndRelations" entry computed in onSearchStartEditing.
     */
    private List<String> hiddenFieldsAndRelations;
    /**
     * Candidate fields and relations per type name; onSearchStartEditing looks anything up only
     * while it is non-empty, and it is set to null once the lookup finishes or needs no requests,
     * which applySearch reads as the signal to add the hidden group.
     */
    public Map<String, List<String>> availableFieldsAndRelations;
    private List<String> visibleHeaders;
    private boolean addLoadingIndicator;
    private boolean loadingIndicatorIsOn;
    private ScrollControl scrollView;
    public PropertiesViewListener listener;
    /**
     * One handler for every build post, so removeFields can cancel all pending builds in one call.
     */
    private final Handler buildHandler = new Handler();

    public PropertiesViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (RelativeLayout) inflater.inflate(R.layout.custom_propertie_view, this);
        container = (LinearLayout) view.findViewById(R.id.scrolled_view_container);
        this.scrollView = (ScrollControl) view.findViewById(R.id.properties_scroll_view);
        this.scrollView.listener = this;
        // Reports the vertical offset on each scroll change of the view tree, separately from the
        // ScrollControl callback, which carries no position.
        this.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){
            @Override
            public void onScrollChanged() {
                if(listener != null){
                    listener.propertiesViewTreeObserverScrollChanged(scrollView.getScrollY());
                }
            }
        });
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void buildWithEntityInGroups(GenericEntity entity, List<ObjectPropertiesGroup> groups, boolean isTimeSheet, List<MobileHeader> headers){
        // Clear first so views from an earlier entity, including a build still waiting in the
        // handler, are not mixed with the new one.
        removeFields();
        this.entity = entity;
        this.originalGroups = groups;
        List<String> headerNames = new ArrayList<String>();
        // Only the API names are kept; they are passed to the search helper so it can tell which
        // fields are already shown.
        for (MobileHeader header : headers) {
            headerNames.add(header.fieldApiName);
        }
        this.visibleHeaders = headerNames;

        this.buildGroups(this.originalGroups);
    }

    public void applySearch(String text){
        this.searchText = text;
        if(this.searchText == null || this.searchText.isEmpty()){
            //No search.
            this.currentGroups = this.originalGroups;
        }else {
            this.currentGroups = PropertiesSearchHelper.searchGroupsWithText(this.originalGroups, this.searchText);
            // The hidden group is added only after onSearchStartEditing has run to its end: a
            // non-empty hidden list together with a null availableFieldsAndRelations means the
            // lookup finished or needed no requests.
            if(this.hiddenFieldsAndRelations != null && this.hiddenFieldsAndRelations.size() > 0 && this.availableFieldsAndRelations == null){
                String typeName = GenericEntityHelper.typeNameFromId(this.entity.id());
                ObjectPropertiesGroup hiddenGroup = PropertiesSearchHelper.createHiddenGroupWithFieldsAndRelations(this.hiddenFieldsAndRelations, typeName, this.searchText);
                if(hiddenGroup != null){
                    // The helper's result list is appended to in place.
                    this.currentGroups.add(hiddenGroup);
                }
            }
        }

        // A search always rebuilds all groups from scratch, dropping any build still pending.
        removeFields();
        this.buildGroups(this.currentGroups);

    }

    public void onSearchStartEditing(){
        // Return when there is nothing to look up, or when an earlier lookup already finished and
        // cleared the map, so repeated edits do not fetch again.
        if(this.availableFieldsAndRelations == null || this.availableFieldsAndRelations.isEmpty()){
            return;
        }

        // The returned map is read under three keys: "fieldsAndRelations" for the hidden names,
        // and "fields" and "relations" for building the requests.
        Map<String, List<String>> mapOfItems = PropertiesSearchHelper.getFieldAndRelationsFromTypeName(this.availableFieldsAndRelations, this.visibleHeaders, GenericEntityHelper.typeNameFromId(this.entity.id()));
        this.hiddenFieldsAndRelations = mapOfItems.get("fieldsAndRelations");

        if(this.hiddenFieldsAndRelations == null || this.hiddenFieldsAndRelations.size() < 1){
            return;
        }

        List<BaseRequest> requests = PropertiesSearchHelper.createRequestForEntityWithFieldsAndRelations(this.entity.id(), mapOfItems.get("fields"), mapOfItems.get("relations"), true);
        if(requests != null && requests.size() > 0){
            // This control is the listener, so the result arrives in bulkExecuteRequestSuccess.
            BulkExecuteRequest bulkExecuteRequest = new BulkExecuteRequest(this, requests, false);
            APP.dataAccess().retrieve(bulkExecuteRequest);
        } else {
            // With no requests to send, clearing the map stops further lookups and lets
            // applySearch add the hidden group.
            this.availableFieldsAndRelations = null;
        }
    }

    private void buildGroups(final List<ObjectPropertiesGroup> groups){

        //Group views are built on a later pass of the message loop.
        final Handler handler = this.buildHandler;
        Runnable handlerRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // With exactly one group the whole view turns white and the group stays untitled;
                // with several, each group shows its label.
                boolean singleGroup = (groups.size() == 1);
                for (ObjectPropertiesGroup group : groups)
                {
                    final PropertiesGroupControl groupView = new PropertiesGroupControl(getContext(), container, disableTap, singleGroup);
                    if (singleGroup) {
                        view.setBackgroundColor(getResources().getColor(R.color.c_white));
                    } else {
                        groupView.setTitle(group.label);
                    }
                    createCellsInContainer(groupView, group.headers);
                    container.addView(groupView.getView());
                }
            }
        };

        // Construction runs on a later message-loop pass; removeFields drops it if a rebuild
        // starts first.
        handler.post(handlerRunnable);
    }

    /**
     * Places headers in rows. A header whose handler wants a single row gets a full-width cell;
     * other headers are paired two per row. For example, with A and B paired and C single, A and B
     * share a row and C gets its own.
     */
    private void createCellsInContainer(PropertiesGroupControl groupView, List<MobileHeader> headers){
        int headersLength = headers.size();
        for (int i=0; i<headersLength; i++){
            MobileHeader header = headers.get(i);
            PresentationHandler handler = PresentationHandlersFactory.getHandlerForField(header.fieldApiName, header.classApiName);
            if(handler.singleInProperitesRow()){
                final LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.custom_properties_single_cell, this, false);
                TextView title = (TextView) cell.findViewById(R.id.properties_cell_title);
                title.setText(handler.getFormFieldTitle(header.fieldApiName, header.classApiName));
                TextView field = (TextView) cell.findViewById(R.id.properties_cell_field);
                field.setText(getFieldValue(handler, header, this.entity));
                groupView.addViewToContainer(cell);
            }else{
                final LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.custom_properties_double_cell, this, false);

                TextView title1 = (TextView) cell.findViewById(R.id.properties_cell_1_title);
                title1.setText(handler.getFormFieldTitle(header.fieldApiName, header.classApiName));
                TextView field1 = (TextView) cell.findViewById(R.id.properties_cell_1_field);
                field1.setText(getFieldValue(handler, header, this.entity));

                //Second cell test
                int nextItemIndex = i+1;
                // If the next header also pairs, it fills the second slot; if it wants its own
                // row, the second slot is left empty.
                if(nextItemIndex < headersLength){
                    MobileHeader secondHeader = headers.get(nextItemIndex);
                    PresentationHandler secondHandler = PresentationHandlersFactory.getHandlerForField(secondHeader.fieldApiName, secondHeader.classApiName);
                    if(secondHandler.singleInProperitesRow()){
                        // Keeps i on the current header, so the loop increment lands on the
                        // single-row header and it gets its own row: at i=0, i stays 0 and the
                        // next pass handles index 1.
                        i = nextItemIndex -1;
                        groupView.addViewToContainer(cell);

                        //Hide second cell.
                        View secondCell = cell.findViewById(R.id.properties_cell_2);
                        // INVISIBLE rather than GONE keeps the slot's space, so the first field
                        // keeps the width it has in a full pair.
                        secondCell.setVisibility(INVISIBLE);

                    }else{
                        TextView title2 = (TextView) cell.findViewById(R.id.properties_cell_2_title);
                        title2.setText(secondHandler.getFormFieldTitle(secondHeader.fieldApiName, secondHeader.classApiName));
                        TextView field2 = (TextView) cell.findViewById(R.id.properties_cell_2_field);
                        field2.setText(getFieldValue(secondHandler, secondHeader, this.entity));
                        // Skips the header just placed: with the loop increment, i=0 moves on to
                        // index 2.
                        i = nextItemIndex;
                        groupView.addViewToContainer(cell);
                    }

                }else{
                    //not used - hide second item
                    View cell2 = cell.findViewById(R.id.properties_cell_2);
                    // The last header in the list has no partner, so its row shows only the first
                    // slot.
                    cell2.setVisibility(INVISIBLE);
                    groupView.addViewToContainer(cell);
                }
            }
        }
    }

    private String getFieldValue(PresentationHandler handler, MobileHeader header, GenericEntity entity){
        String value = handler.getPropertiesValueDisplay(header, entity);
        // Null or empty display values are shown as the blank-field string rather than an empty
        // cell.
        if(value == null || value.isEmpty()){
            value = this.getResources().getString(R.string.blank_field_value);
        }
        return value;
    }

    private void removeFields(){
        // A null token removes every pending callback and message on this handler, so a queued
        // build cannot add views after the clear.
        this.buildHandler.removeCallbacksAndMessages(null);
        this.container.removeAllViews();
    }

    @Override
    public void bulkExecuteRequestError(BulkExecuteRequest request, ResponseError error) {
    }

    @Override
    public void bulkExecuteRequestSuccess(BulkExecuteRequest request, List<BulkResponseItem> data, boolean fromCache) {
        // Item 0 answers the entity retrieve; items 1 through the last answer relation requests,
        // which the helper merges below.
        BulkResponseItem response = data.get(0);
        GenericEntity baseEntity = null;
        if (response.success && response.body instanceof DataMultipleRetrieveResponseData){
            DataMultipleRetrieveResponseData responseData = (DataMultipleRetrieveResponseData) response.body;
            List<GenericEntity> entities = responseData.convertEntities();
            baseEntity = entities.get(0);
        }
        if (baseEntity == null){
            // An empty entity keeps the merge below working when the first item failed or held no
            // entity.
            baseEntity = new GenericEntity();
        }

        PropertiesSearchHelper.addRelationsToEntityFromRequestWithRequestDataAtIndex(baseEntity, request, data, 1, data.size()-1);
        // Copies the fetched values into the entity that the cells read, so later builds show
        // them.
        this.entity.getFieldValues().putAll(baseEntity.getFieldValues());

        // Marks the lookup as done: later applySearch calls add the hidden group and
        // onSearchStartEditing returns early.
        this.availableFieldsAndRelations = null;
        this.addLoadingIndicator = false;

        //Removing indicator view,
        if(this.loadingIndicatorIsOn){
            UIHelper.removeWaitingProgressView();
            this.loadingIndicatorIsOn = false;
            String typeName = GenericEntityHelper.typeNameFromId(this.entity.id());
            ObjectPropertiesGroup hiddenGroup = PropertiesSearchHelper.createHiddenGroupWithFieldsAndRelations(this.hiddenFieldsAndRelations, typeName, this.searchText);
            if(hiddenGroup != null){
                List<ObjectPropertiesGroup> array = new ArrayList<ObjectPropertiesGroup>();
                array.add(hiddenGroup);
                this.buildGroups(array);
            }
        }
    }

    @Override
    public void onScrollChanged() {
        // Passes the ScrollControl callback on to the listener, which is skipped while none is
        // set.
        if(this.listener != null){
            this.listener.propertiesViewScrollChanged();
        }
    }

    public interface PropertiesViewListener{
        public void propertiesViewTreeObserverScrollChanged(float y);
        public void propertiesViewScrollChanged();
    }
}
