/*
 * Builds the drop-down panel behind ItemSelectorControl: a FetchingListView of GenericEntity rows,
 * an optional search field and an optional footer button. The constructor sizes the panel from its
 * listener, attaches it to the given container and wires the list's adapter and callbacks to this
 * object. The list asks for rows through fetchWithPaging, which goes to dataSourceListener, and
 * the rows come back through reloadWithFetchingItemsAndPaging. Row taps, footer taps and debounced
 * search text are reported to listener. The panel opens and closes by switching its view between
 * VISIBLE and GONE.
 */
package com.solvaza.clarizen.controls.controls.itemSelector;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.adapters.itemSelector.ItemSelectorAdapter;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ItemSelectorViewControl extends RelativeLayout implements FetchingListView.FetchingListListener, FetchingListView.FetchingListDataListener, ItemSelectorAdapter.ItemSelectorAdapterListener{

    //region Vars

    public ItemSelectorViewListener listener;
    public ItemSelectorControl.ItemSelectorDataSourceListener dataSourceListener;

    /**
     * Field names used to read values from each GenericEntity. The owner sets them right after
     * construction.
     */
    public String itemDisplayField, itemIdentField, itemExtraField;
    /**
     * Ident of the chosen row. setSelectedItemIdent also copies it to the adapter.
     */
    public String selectedIdent;
    public boolean infoEnabled, selectorViewListChanged;
    public int rightButton, leftButton;

    private Context context;
    private View view;
    private FetchingListView fetchingList;
    private EditText search;
    /**
     * Set when showView clears the search text, so that the search the clearing schedules is
     * dropped. See OnSearchTextChangedListener.
     */
    private boolean searchReseted;

    private ItemSelectorAdapter selectorAdapter;

    //endregion

    //region Init

    public ItemSelectorViewControl(Context context, ViewGroup container, ItemSelectorViewListener listener) {
        super(context);

        this.context = context;
        // listener is stored first because the height lookup below goes through it.
        this.listener = listener;

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.custom_item_selector_view, this);

        // The panel is as tall as the space its listener reports and is pinned to the bottom of
        // its parent.
        int height = this.listener.itemSelectorViewMaxHeight(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);

        container.addView(view);

        // selectedIdent has not been assigned yet at this point. The adapter gets the chosen ident
        // later through setSelectedItemIdent.
        selectorAdapter = new ItemSelectorAdapter(this.selectedIdent);
        selectorAdapter.listener = this;

        fetchingList = (FetchingListView) view.findViewById(R.id.item_selector_fetching_list);
        fetchingList.listener = this;
        fetchingList.dataListener = this;
        fetchingList.adapter = selectorAdapter;
        fetchingList.changeToDarkTheme();
        fetchingList.disableSwipeToRefreshGesture();

        fetchingList.setViewBackgroundColor(getResources().getColor(R.color.c_gray_3));
    }

    //endregion

    //region Interface

    public void addSearchBar(){

        // Shows the search row and starts watching its text. Without this call, search stays null
        // and showView skips the text reset.
        view.findViewById(R.id.item_selector_search_container).setVisibility(VISIBLE);
        search = (EditText)view.findViewById(R.id.item_selector_search);
        search.addTextChangedListener(new OnSearchTextChangedListener());
    }

    public void setFooterLeftButton(String title){

        // A null title leaves the footer untouched. A non-null title sets the button text and
        // wires its clicks to the listener.
        if (title != null) {
            RelativeLayout container = (RelativeLayout)view.findViewById(R.id.item_selector_footer_container);
            container.setVisibility(VISIBLE);
            TextView btn = (TextView) container.findViewById(R.id.item_selector_bottom_left_btn);
            btn.setText(title);
            final ItemSelectorViewControl that = this;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemSelectorViewDidPressLeftButton(that);
                }
            });
        }
    }

    /**
     * A null colorId keeps the list's current background. Otherwise colorId is a colour resource
     * id.
     */
    public void setListBackgroundColor(Integer colorId){
        if (colorId != null){
            fetchingList.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    public boolean isVisible(){
        return view.getVisibility() == VISIBLE;
    }

    public void  reloadWithFetchingItemsAndPaging(List<GenericEntity> items, Paging paging){

        fetchingList.reloadWithFetchedItems(items, paging, null, ActivitiesDataManager.getTopActivity(), false);
    }

    public void setSelectedItemIdent(String ident){
        selectedIdent = ident;
        selectorAdapter.selectedIdent = ident;
    }

    /**
     * Showing attaches a waiting view inside this panel. Hiding goes through
     * UIHelper.removeWaitingProgressView, which takes no view argument.
     */
    public void showActivityIndicator(boolean show){

        if (show){
            UIHelper.showWaitingProgressView(context, (ViewGroup) this.view);
        }
        else{
            UIHelper.removeWaitingProgressView();
        }
    }

    public void bringViewToFront(){
        this.view.bringToFront();
    }

    public void setViewBackground(Drawable background){

        this.view.setBackground(background);
    }

    public void toggleSelectionView(){

        if (view.getVisibility() == GONE){
            showView();
        }
        else{
            closeView();
        }
    }

    public void closeView(){
        this.view.setVisibility(GONE);
    }

    public void showView(){
        // Clearing the text fires onTextChanged right away, which schedules a search.
        // searchReseted is set after that call so the scheduled search is skipped.
        if (search != null) {
            search.setText("");
            searchReseted = true;
        }

        // The owner is told before the panel becomes visible. In ItemSelectorControl this leads to
        // itemSelectorWillOpenView on its own listener.
        listener.itemSelectorViewWillOpenView(this);
        this.view.setVisibility(VISIBLE);
    }

    public void reloadList(){
        selectorAdapter.notifyDataSetChanged();
    }

    //endregion

    //region FetchingListListener

    @Override
    public void fetchingListOnItemClick(GenericEntity item, int position, View target) {

        // The panel closes before the ident is stored and the owner is told, so the owner's
        // handler runs with the panel already hidden.
        toggleSelectionView();
        selectedIdent = item.getValue(itemIdentField).toString();
        this.listener.itemSelectorViewDidSelectItem(this, item);
    }

    @Override
    public void fetchingListOnLongClickRemoved() {

    }

    @Override
    public boolean fetchingListOnLongItemClick(GenericEntity item, int position, View target) {
        return false;
    }

    @Override
    public void onStartScrolling() {
        // Hides the keyboard tied to the search field once the list starts scrolling.
        UIHelper.hideKeyboard(ActivitiesDataManager.getTopActivity(), search);
    }

    @Override
    public View fetchingListGetHeaderView(FetchingListView list) {
        return null;
    }

    @Override
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView listView, EntityCellDetailView cellDetailView, int position) {

    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView cellDetailView) {
        return null;
    }

    //endregion

    //region FetchingListDataListener

    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView list) {
        return selectorAdapter;
    }

    @Override
    public void fetchWithPaging(Paging paging, boolean filter) {
        // Only the paging reaches the data source; the filter flag is not passed on.
        this.dataSourceListener.itemSelectorFetchWithPaging(paging);
    }

    //endregion

    //region ItemSelectorAdapterListener

    @Override
    public boolean isItemSelected(GenericEntity item) {
        return false;
    }

    @Override
    public String getExtraFieldValue(GenericEntity item) {

        // Returns null when no extra field is set. Otherwise the value must be non-null because
        // toString is called on it.
        if (itemExtraField != null && !itemExtraField.isEmpty()){
            return item.getValue(this.itemExtraField).toString();
        }
        return null;
    }

    private class OnSearchTextChangedListener implements TextWatcher{

        /**
         * The pending delay, replaced on each keystroke.
         */
        private Timer timeoutTimer = null;
        private Activity topActivity;

        public OnSearchTextChangedListener(){

            // The activity is looked up once, when addSearchBar creates this watcher, and is used
            // later to get back to the UI thread.
            topActivity = ActivitiesDataManager.getTopActivity();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Restart the delay so the search only fires once typing pauses
            if (timeoutTimer != null){
                timeoutTimer.cancel();
                timeoutTimer.purge();
                // Typing after a reset makes the next search a real one, so the skip flag is
                // cleared here. Example: the panel opens, setText("") schedules a search and sets
                // the flag. If the user types within 500 ms, this line clears the flag and their
                // text is searched; if not, the empty search is dropped.
                searchReseted = false;
            }

            final Timer timer = new Timer();
            timeoutTimer = timer;
            final String txt = s.toString();

            timeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Ends the Timer thread once the delayed text is handed over.
                    timer.cancel();
                    // Timer tasks run on the Timer's own thread, so the listener call is posted to
                    // the UI thread.
                    topActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (!searchReseted) {
                                listener.itemSelectorOnSearchTextChanged(txt);
                            }
                            // The flag is cleared after each fired search, so each reset skips
                            // only one search.
                            searchReseted = false;
                        }
                    });
                }
            }, 500);
        }

    }

    //endregion

    //region Listener

    public interface ItemSelectorViewListener{

        void itemSelectorViewDidCreateView(ItemSelectorViewControl control, Object viewDelegate);
        void itemSelectorViewWillOpenView(ItemSelectorViewControl control);
        void itemSelectorViewDidSelectItem(ItemSelectorViewControl control, GenericEntity item);
        void itemSelectorViewDidPressLeftButton(ItemSelectorViewControl control);
        void itemSelectorViewDidPressRightButton(ItemSelectorViewControl control);
        int itemSelectorViewMaxHeight(ItemSelectorViewControl control);
        void itemSelectorOnSearchTextChanged(String text);
    }

    //endregion
}
