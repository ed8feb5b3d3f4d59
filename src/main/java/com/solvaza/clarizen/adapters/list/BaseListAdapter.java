/*
 * Base for entity list adapters. It decides which kind of cell each position gets and leaves the
 * layout, holder creation and filling of a data row to subclasses. init or setItems must supply
 * items before getView runs, because getView reads them and listener. Positions map to three view
 * types: an empty list gives one no items cell, a list that is not at eof gets a trailing loading
 * cell, and every other position is a data row. Subclasses fill rows through fillTextView,
 * fillImageView and fillDetailViewWithHeaderAndData, which read values through the definition's
 * MobileHeader objects, and taps on detail views are forwarded to listener.
 */
package com.solvaza.clarizen.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvaza.clarizen.Constants;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.view.definitions.collections.ModuleViewDefinition;
import com.solvaza.clarizen.data.view.definitions.units.MobileHeader;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.GenericEntityHelper;
import com.solvaza.clarizen.helpers.ItemPathHelper;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.presentationHandlers.PresentationHandlersFactory;

import java.util.List;

abstract public class BaseListAdapter extends BaseAdapter implements EntityCellDetailView.EntityCellDetailViewListener {

    /**
     * Supplies the selection state and extra detail data for each row and receives taps on detail
     * views. getView and fillDetailViewWithHeaderAndData call it without a null check.
     */
    public interface Listener {
        public boolean isItemSelected(GenericEntity data);
        public boolean isItemLongPressSelected(GenericEntity data, int position);
        void adapterDidSelectEntityCellDetailView(EntityCellDetailView cellDetailView, int position);
        Object adapterGetAdditionalDataForDetailView(EntityCellDetailView detailView);
    }

    public Listener listener;
    public boolean isDark;
    private EntityCellDetailView cellDetail;

    protected List<GenericEntity> items = null;
    /**
     * False while more items may follow; getCount then adds one row for the loading cell.
     */
    private boolean eof;
    protected ModuleViewDefinition definition;
    private Activity activity;
    /**
     * Held per adapter instance. init with a live activity sets it; otherwise getView takes the
     * list's own.
     */
    private LayoutInflater inflater = null;

    public void init(Activity activity, List<GenericEntity> data, boolean eof, ModuleViewDefinition definition, int listWidth){
        this.eof = eof;
        // The activity is kept for fillDetailViewWithHeaderAndData, which builds detail views with
        // its application context.
        this.activity = activity;
        this.setItems(data, eof);
        this.setDefinition(definition);

        // The inflater is taken from the activity only while the activity is alive; otherwise
        // getView later takes one from the parent's context.
        if(UIHelper.isActivityAlive(activity))
            inflater = (LayoutInflater)activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<GenericEntity> data, boolean eof){
        this.eof = eof;
        this.items = data;
    }

    public void setDefinition(ModuleViewDefinition definition){
        this.definition = definition;
    }

    public boolean isEof(){
        return this.eof;
    }

    /**
     * Empty hook that subclasses can override to show the multiselection state of a row.
     */
    public void toggleSelected(View v, int position, boolean selected) { }

    /**
     * Creates a new holder for the given view and fills it from entity, so the row is refreshed
     * without going through getView.
     */
    public void updateRowViewFromEntity(GenericEntity entity, View view, int position){
        if(entity != null && view != null) {
            Object holder = createViewHolder(view);
            view.setTag(holder);
            fillViewHolder(view, holder, entity);
        }
    }

    public void toggleSelectedLongPress(View v, GenericEntity selectedEntity, int position, boolean selected){
        // Long press selection sets the row_selected_color background; clearing the selection
        // removes any background, including one set by the layout.
        if(selected)
            v.setBackground(v.getResources().getDrawable(R.drawable.row_selected_color, null));
        else
            v.setBackground(null);

        // If the item is part of the multiselection, no need to mark the long press "selected"
        if(selectedEntity != null && !listener.isItemSelected(selectedEntity)){
            toggleSelected(v, position, selected);
        }
    }

    public void removeRowInPosition(int position, View view){
        Animation anim = AnimationUtils.loadAnimation(ActivitiesDataManager.getTopActivity(), R.anim.slide_up);
        anim.setDuration(500);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items and eof false, getCount is 11: positions 0 to 9 give type 1
        // and position 10 gives type 2, the loading cell. With no items, position 0 gives type 0.
        if(items.size() == 0){
            return 0;
        } else if(position == items.size() ){
            return 2;
        } else
            return 1;
    }

    @Override
    public int getCount() {
        if(items.size() == 0){
            return 1;
        } else if(this.eof == false){
            return items.size() + 1;
        } else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    abstract protected int layout_resource(int position);
    abstract protected Object createViewHolder(View view);
    abstract protected void fillViewHolder(View v, Object viewHolder, GenericEntity data);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        if(isNoItems(position)){
            // The no items and loading cells are inflated without a parent and never reuse
            // convertView.
            View v = inflater.inflate(R.layout.cell_no_items, null);
            // Use white text in the no items view on dark backgrounds
            if(isDark)
                ((TextView)v.findViewById(R.id.no_items_msg)).setTextColor(v.getResources().getColor(R.color.c_white));
            return v;
        }

        if(isLoadingIcon(position))
            return inflater.inflate(R.layout.cell_loading_icon, null);

        Object viewHolder;
        View v = convertView;
        // Only a null convertView is inflated. Because the list recycles views by view type, a
        // view arriving here comes from a data row.
        if(v == null){
            // inflate a new view and setup the view holder for future use
            v = inflater.inflate(layout_resource(position), null);
            viewHolder = createViewHolder(v);
            v.setTag(viewHolder);
        } else {
            // get the saved viewHolder
            viewHolder = getHolderFromView(v, position);
        }

        // A subclass may return no holder from getHolderFromView, and the view is then returned
        // unfilled.
        if(viewHolder == null )
            return v;

        // The row is filled first, and then toggleSelected and toggleSelectedLongPress apply on
        // top of it the selection state queried from listener.
        if(items.size() > 0) {
            GenericEntity item = items.get(position);
            fillViewHolder(v, viewHolder, item);
            // Handles pressed selection state UIs
            GenericEntity genericEntity = items.get(position);
            toggleSelected(v, position, listener.isItemSelected(genericEntity));
            toggleSelectedLongPress(v, genericEntity, position, listener.isItemLongPressSelected(genericEntity, position));
        }

        return v;
    }

    protected boolean isNoItems(int position) {
        return getItemViewType(position) == 0;
    }

    protected boolean isLoadingIcon(int position){
        return getItemViewType(position) == 2;
    }

    protected Object getHolderFromView(View v, int position) {
        return v.getTag();
    }

    // Generic methods for filling the views inside different types of holders

    protected void fillTextView(TextView view, MobileHeader header, GenericEntity genericEntity, String emptyStringIndicator, boolean withStrikeThrough){
        fillTextView(view, header, genericEntity, emptyStringIndicator);

        // The strike-through flag changes only when withStrikeThrough is true: it is set for a
        // deleted user and cleared otherwise, so a recycled row loses it.
        if(withStrikeThrough){
            if(GenericEntityHelper.userIsDeleted(genericEntity))
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                view.setPaintFlags(view.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    protected void fillTextView(TextView view, MobileHeader header, GenericEntity genericEntity, String emptyStringIndicator){
        if (header == null)
            return;

        GenericEntity itemData = getItemData(genericEntity, header);
        // The ObjectPath field shows the item's path from ItemPathHelper instead of going through
        // the presentation handler.
        if ("ObjectPath".equals(header.fieldApiName))
            view.setText(ItemPathHelper.getPathForData(itemData));
        else {
            String finalValue = PresentationHandlersFactory.getHandlerForHeader(header).getListValueDisplay(header, itemData);
            // A null display value shows emptyStringIndicator instead.
            if(finalValue == null) {
                finalValue = emptyStringIndicator;
            }
            view.setText(finalValue);
        }
    }

    protected void fillImageView(ObjectImageControl imgView, MobileHeader header, GenericEntity data, boolean fromForm){
       if(header == null || data == null )
           return;

       imgView.initObjectImageWithHeader(header, data, fromForm);
    }

    protected GenericEntity getItemData(GenericEntity item, MobileHeader header){
        // When the header names a related field, values are read from that field's related
        // GenericEntity instead of from the item itself.
        return header != null && header.relatedFieldApiName != null ? item.valueAs(GenericEntity.class, header.relatedFieldApiName) : item;
    }

    protected void fillDetailViewWithHeaderAndData(ViewGroup detailContainer, MobileHeader header, GenericEntity data, EntityCellDetailView.CellDetailViewMode mode){
        // Earlier detail views are removed before the new one is added, but only when the
        // container is an EntityCellDetailView.
        if(detailContainer instanceof EntityCellDetailView)
            ((EntityCellDetailView)detailContainer).removeAllViews();

        if(header == null)
            return;

        // The detail view is created by the header's handler and tagged with CELL_DETAIL_TAG. This
        // adapter is set as its listener, so its taps arrive in entityCellDetailViewDidTapView.
        cellDetail = ListAdaptersFactory.handlerInstanceFromHeader(header).createCellDetailView(activity.getApplicationContext());
        cellDetail.setTag(Integer.valueOf(Constants.CELL_DETAIL_TAG));
        cellDetail.mode = mode;
        cellDetail.listener = this;
        Object additionalData = listener.adapterGetAdditionalDataForDetailView(cellDetail);

        // The position passed is the item's index in items as found by indexOf, which is -1 when
        // data is not in the list.
        cellDetail.fillWithDataHeaderEmptyStringAndPosition(getItemData(data, header), header, null, items.indexOf(data), additionalData);
        detailContainer.addView(cellDetail);
    }


    // Event proxy for our cell detail view.

    @Override
    public void entityCellDetailViewDidTapView(EntityCellDetailView cellDetailView, int position) {
        // Passes the tap and its position on to listener unchanged.
        listener.adapterDidSelectEntityCellDetailView(cellDetailView, position);
    }
}
