/*
 * Shows the current choice of a drop-down selector and opens a list panel, an
 * ItemSelectorViewControl, for picking a new one. The panel is created on the first open and added
 * to viewContainer; later taps only toggle it. Items are not loaded here: opening the panel asks
 * dataSourceListener for a page, and the caller hands the results back through
 * reloadWithFetchingItemsAndPaging. When the panel reports a pick, the title, extra text and right
 * button are updated and listener is told. The three field names choose which GenericEntity values
 * are shown, matched and shown as extra text.
 */
package com.solvaza.clarizen.controls.controls.itemSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;
import java.util.Map;

public class ItemSelectorControl extends RelativeLayout implements View.OnClickListener,
                    ItemSelectorViewControl.ItemSelectorViewListener {

    //region Vars

    public ItemSelectorListener listener;
    public ItemSelectorDataSourceListener dataSourceListener;
    /**
     * Set these before the first open. The panel copies the three field names and footerLeftButton
     * once, when it is created, so later changes here do not reach it.
     */
    public String itemDisplayField, itemIdentField, itemExtraField, footerLeftButton;
    /**
     * infoEnabled is read on every toggle and addSearchBar only when the panel is created.
     * selectorViewListChanged decides whether a reopened panel shows the waiting view.
     */
    public boolean addSearchBar, selectorViewListChanged, infoEnabled;
    public Integer selectionViewBackgroundColor;
    public ViewGroup viewContainer;

    /**
     * Last item passed to setSelectedItem. Its id is handed to a newly created panel so the panel
     * starts with that ident.
     */
    private GenericEntity selectedItem;
    private ItemSelectorViewControl selectionView;
    private RelativeLayout view;

    //endregion

    //region Init

    public ItemSelectorControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = (RelativeLayout)inflater.inflate(R.layout.custom_item_selector, this);
        view.setOnClickListener(this);
    }

    //endregion

    //region Interface

    private void toggleSelectionViewControl(){

        // Called only when this toggle is about to open the panel.
        if (selectionView == null || !selectionView.isVisible()) {
            listener.itemSelectorWillOpenView(this);
        }

        if (selectionView != null) {
            selectionView.bringViewToFront();
            selectionView.showActivityIndicator(selectorViewListChanged);
        }
        else {
            // The panel's constructor asks itemSelectorViewMaxHeight for its height and adds
            // itself to viewContainer, so viewContainer must be set before the first tap.
            selectionView = new ItemSelectorViewControl(getContext(), viewContainer, this);
            selectionView.dataSourceListener = this.dataSourceListener;
            selectionView.itemDisplayField = this.itemDisplayField;
            selectionView.itemIdentField = this.itemIdentField;
            selectionView.itemExtraField = this.itemExtraField;
            selectionView.setFooterLeftButton(this.footerLeftButton);
            selectionView.setListBackgroundColor(selectionViewBackgroundColor);

            if (addSearchBar) {
                selectionView.addSearchBar();
            }

            if (selectedItem != null){
                selectionView.selectedIdent = selectedItem.id();
            }

            // A new panel starts with the waiting view on, which reloadWithFetchingItemsAndPaging
            // turns off. It is hidden at once so that the toggle below opens it.
            selectionView.showActivityIndicator(true);
            selectionView.setViewBackground(view.getBackground());
            selectionView.closeView();
        }

        // Visibility here is still the state before the toggle. Visible means the panel is about
        // to close, so only the keyboard is hidden; hidden means it is about to open, so items are
        // requested with Paging(0, 20).
        if (selectionView.isVisible()) {
            UIHelper.hideKeyboard(ActivitiesDataManager.getTopActivity(), view);
        }
        else{
            Paging paging = new Paging(0, 20);
            this.dataSourceListener.itemSelectorFetchWithPaging(paging);
        }

        selectionView.toggleSelectionView();

        // The right button gets this handler only when infoEnabled is true. setSelectedItem may
        // later replace it with a handler that toggles the panel.
        final ImageButton btn = (ImageButton)view.findViewById(R.id.item_selector_right_btn);
        if (infoEnabled) {
            final ItemSelectorControl that = this;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemSelectorDidPressRightButton(that);
                }
            });
        }
    }

    //endregion

    //region SetUp

    public void setInfoEnabled(boolean value){

    }

    //endregion

    //region Interface

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returns true only when an open panel was closed. It returns false when there is no panel yet
     * or the panel is already hidden.
     */
    public boolean closeSelectorView(){
        if (selectionView != null && selectionView.isVisible()){
            selectionView.closeView();
            return true;
        }
        return false;
    }

    /**
     * Closes the panel and redraws its list. Before the first open there is no panel, so nothing
     * happens.
     */
    public void  reset(){

        closeSelectorView();
        if (selectionView != null){
            selectionView.reloadList();
        }
    }

    /**
     * The display and ident values must be non-null because toString is called on them. A hideInfo
     * value of Boolean true turns the right button into a drop-down arrow that toggles the panel.
     */
    public void setSelectedItem(GenericEntity item){

        this.selectedItem = item;
        ((TextView)view.findViewById(R.id.item_selector_title)).setText(item.getValue(this.itemDisplayField).toString());

        Object extraFieldValue = item.getValue(this.itemExtraField);
        // A null extra value hides the extra text.
        if (extraFieldValue != null) {
            view.findViewById(R.id.item_selector_extra_text).setVisibility(VISIBLE);
            ((TextView)view.findViewById(R.id.item_selector_extra_text)).setText(extraFieldValue.toString());
        }
        else {
            view.findViewById(R.id.item_selector_extra_text).setVisibility(GONE);
        }

        Object hiddenInfoButtonValue = item.getValue("hideInfo");
        if (hiddenInfoButtonValue != null && hiddenInfoButtonValue instanceof Boolean && (Boolean)hiddenInfoButtonValue){
            ImageButton btn = (ImageButton)view.findViewById(R.id.item_selector_right_btn);
            btn.setImageResource(R.drawable.ic_dropdown_down_white);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelectionViewControl();
                }
            });
        }
        else{
            ((ImageButton)view.findViewById(R.id.item_selector_right_btn)).setImageResource(R.drawable.ic_info_outline_white_24dp);
        }

        if (selectionView != null){
            // Keeps the panel's ident in step with the new choice. Before the panel exists, the
            // ident reaches it at creation through selectedItem.id() instead.
            selectionView.setSelectedItemIdent(item.getValue(this.itemIdentField).toString());
        }
    }

    public GenericEntity getSelectedItem(){
        return selectedItem;
    }

    public String getSearchText(){

        return null;
    }

    /**
     * Requires the panel to exist. Both fetch requests that lead here come from the panel itself
     * or from its first opening.
     */
    public void reloadWithFetchingItemsAndPaging(List<GenericEntity> items, Paging paging){
        this.selectionView.showActivityIndicator(false);
        this.selectionView.reloadWithFetchingItemsAndPaging(items, paging);
    }

    public void hideKeyboard(){
        UIHelper.hideKeyboard(ActivitiesDataManager.getTopActivity(), view);
    }

    public void setViewBackgroundColor(int colorId){
        view.setBackgroundColor(getResources().getColor(colorId));
    }

    //endregion

    //region onClickListener

    @Override
    public void onClick(View view) {
        toggleSelectionViewControl();
    }

    //endregion

    //region ItemSelectorViewDelegate

    @Override
    public int itemSelectorViewMaxHeight(ItemSelectorViewControl control) {

        // Space between the bottom of this control and the bottom of the screen
        Point p = UIHelper.getScreenDimensions();
        Map viewLocation = UIHelper.getViewLocationOnScreen(view);

        // Space left below this control: screen height minus the control's top y minus its height.
        // For a 1920px screen, a top at y 300 and a height of 120, the panel may be 1500px tall.
        // The location map must hold an Integer under "y".
        return p.y - ((Integer) viewLocation.get("y")).intValue() - view.getHeight();
    }

    @Override
    public void itemSelectorViewDidCreateView(ItemSelectorViewControl control, Object delegate) {

    }

    @Override
    public void itemSelectorViewWillOpenView(ItemSelectorViewControl control){
        this.listener.itemSelectorWillOpenView(this);
    }

    @Override
    public void itemSelectorViewDidSelectItem(ItemSelectorViewControl control, GenericEntity item){

        // Order matters: the title and ident are updated before the list is redrawn, and listener
        // is told last, after the panel has closed.
        hideKeyboard();
        setSelectedItem(item);
        selectionView.closeView();
        selectionView.reloadList();
        this.listener.itemSelectorDidSelectItem(this, item);
    }

    @Override
    public void itemSelectorViewDidPressRightButton(ItemSelectorViewControl control) {
    }

    @Override
    public void itemSelectorViewDidPressLeftButton(ItemSelectorViewControl control) {
        this.listener.itemSelectorDidPressLeftButton(this);
    }

    @Override
    public void itemSelectorOnSearchTextChanged(String text) {
        this.listener.itemSelectorSearchTextChanged(text);
    }

    //endregion

    //region Listener

    public interface ItemSelectorListener{

        void itemSelectorDidCreateView(ItemSelectorControl control, Object viewDelegate);
        void itemSelectorWillOpenView(ItemSelectorControl control);
        void itemSelectorDidSelectItem(ItemSelectorControl control, GenericEntity item);
        void itemSelectorDidPressLeftButton(ItemSelectorControl control);
        void itemSelectorDidPressRightButton(ItemSelectorControl control);
        int itemSelectorMaxHeight(ItemSelectorControl control);
        void itemSelectorSearchTextChanged(String text);
    }

    /**
     * Called with the paging to load. The results must be sent back through
     * reloadWithFetchingItemsAndPaging.
     */
    public interface ItemSelectorDataSourceListener{

        void itemSelectorFetchWithPaging(Paging paging);
    }

    //endregion
}
