/*
 * A RelativeLayout that inflates a search panel with a text input, a class selector and a paged
 * result list. Typing leads to applySearch, 500 ms after the last change, which sends a
 * GlobalSearchRequest. Pressing Go runs onGoKeyTap instead: it cancels any pending typed search
 * and sends a ClassesCountRequest. The response to that request fills the list and builds the
 * selector entries, one "All" entry plus one per returned class. Choosing a selector entry, or
 * paging the list, sends ClassesCountRequest again with a type filter unless "all" is selected.
 * init must supply the activity before the keyboard, waiting icon or timer code runs.
 */
package com.solvaza.clarizen.controls.controls.globalSearch;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.APP;
import com.solvaza.clarizen.FetchingList.FetchingListView;
import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.MainActivity;
import com.solvaza.clarizen.adapters.globalSearch.GlobalSearchAdapter;
import com.solvaza.clarizen.adapters.list.BaseListAdapter;
import com.solvaza.clarizen.controls.controls.alerts.ErrorMessage;
import com.solvaza.clarizen.controls.controls.itemSelector.ItemSelectorControl;
import com.solvaza.clarizen.data.globalSearch.ClassesCountData;
import com.solvaza.clarizen.data.globalSearch.GlobalSearchData;
import com.solvaza.clarizen.data.query.Paging;
import com.solvaza.clarizen.entityRightSideView.EntityCellDetailView;
import com.solvaza.clarizen.helpers.UIHelper;
import com.solvaza.clarizen.network.base.ResponseError;
import com.solvaza.clarizen.network.globalSearch.ClassesCountRequest;
import com.solvaza.clarizen.network.globalSearch.GlobalSearchRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalSearchControl extends RelativeLayout implements FetchingListView.FetchingListListener,
        FetchingListView.FetchingListDataListener, GlobalSearchRequest.GlobalSearchListener,
        ClassesCountRequest.ClassesCountListener,ItemSelectorControl.ItemSelectorListener,
        ItemSelectorControl.ItemSelectorDataSourceListener
{
    // attrs
    public GlobalSearchListener listener;

    /**
     * Never set in this class; the owner sets it. While it is false, typed searches are skipped
     * and arriving results are not shown.
     */
    public boolean isVisible = false;

    private RelativeLayout view;
    private ViewGroup listContainer;
    private ItemSelectorControl selectorControl;
    private FetchingListView fetchingList;
    private EditText input;
    private ImageButton clearButton;
    /**
     * Used as both the id and the apiName of the "All" selector entry; when it is selected,
     * requests carry no typeName filter.
     */
    public final String AllClassesSelector = "all";
    /**
     * A null value means the selector has not been built for the current Go search. onGoKeyTap
     * resets it to null so the next count response rebuilds the entries.
     */
    private String selectedTypeName = null;

    private FragmentActivity activity;
    private String searchText;
    /**
     * Holds the text of the last Go search, so pressing Go again on the same text is ignored.
     * applySearch resets it to "", so after typing, Go with the same text searches again.
     */
    private String prevSearchText;
    private List<GenericEntity> searchClasses;
    private boolean fullTextSearch;
    /**
     * The searchText for which the selector list was last loaded; it starts as "".
     */
    private String classesSelectorSearchText = "";
    private OnSearchTextChangedListener searchTextChangedListener;

    public GlobalSearchControl (Context context, AttributeSet attrs) {
        super(context, attrs);

        // With a non-null root, inflate attaches the layout to this control and returns the root,
        // so view refers to this control.
        this.view = (RelativeLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_global_search_view, this);

        this.listContainer = (ViewGroup)view.findViewById(R.id.global_search_list_container);
        this.fetchingList = (FetchingListView)view.findViewById(R.id.fetching_list_view);
        this.fetchingList.listener = this;
        this.fetchingList.dataListener = this;
        this.fetchingList.adapter = new GlobalSearchAdapter();
        this.fetchingList.changeToDarkTheme();
        this.fetchingList.disableSwipeToRefreshGesture();

        this.selectorControl = (ItemSelectorControl)this.view.findViewById(R.id.global_search_selector_control);
        // The selector shows its list inside listContainer. The field names match the keys of the
        // entity maps built in getClassesCountRequestSuccess.
        this.selectorControl.viewContainer = this.listContainer;
        this.selectorControl.listener = this;
        this.selectorControl.dataSourceListener = this;
        this.selectorControl.itemDisplayField = "Name";
        this.selectorControl.itemIdentField = "id";
        this.selectorControl.itemExtraField = "extraData";
        this.selectorControl.addSearchBar = false;
        this.selectorControl.setViewBackgroundColor(R.color.c_gray_3);

        this.input = (EditText)findViewById(R.id.search_input_text);
        this.searchTextChangedListener = new OnSearchTextChangedListener();
        input.addTextChangedListener(this.searchTextChangedListener);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's Go arrives as actionId with a null event, a hardware Enter as
                // a key event; both start the full-text search.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onGoKeyTap(v.getText().toString());
                    hideKeyboard();
                }
                return false;
            }
        });


        this.clearButton = (ImageButton)findViewById(R.id.global_search_input_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text also reaches the watcher, so 500 ms later applySearch("") reloads
                // an empty list if the panel is visible.
                input.setText("");
                // The cast requires this control to be hosted in a MainActivity; any other context
                // throws ClassCastException.
                UIHelper.showKeyboard((MainActivity)getContext(), input);
                clearButton.setVisibility(View.INVISIBLE);
                fetchingList.hideList();
                showItemSelector(false);
            }
        });

        view.findViewById(R.id.search_back).setOnClickListener( new OnClickListener() {
           @Override
           public void onClick(View v) {
               hideKeyboard();
               input.setText("");
               fetchingList.hideList();
               showItemSelector(false);
               clearButton.setVisibility(View.INVISIBLE);
               // listener must be set before the back button is tapped.
               listener.globalSearchDidClickedBackButton();
           }
        });
    }

    public void init (FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public boolean onSystemBackClicked() {
        // When closeSelectorView returns true, the back press only closes the selector and false
        // is returned without clearing the search.
        if (this.selectorControl.closeSelectorView())
            return false;
        input.setText("");
        showItemSelector(false);
        fetchingList.hideList();
        clearButton.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * Uses the activity from init to reach the input method service.
     */
    public void readyToSearch() {
        input.requestFocus();
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    // private

    private void toggleWaitingIcon(boolean show)
    {
        if(show)
        {
            UIHelper.showWaitingProgressView(activity.getApplicationContext(), listContainer);
        } else {
            UIHelper.removeWaitingProgressView();
        }
    }

    private void showItemSelector(boolean show)
    {
        View searchSelectorLayout = view.findViewById(R.id.global_search_selector);
        searchSelectorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding the selector also resets it and reselects its first entry, which is the "All"
        // entry built in getClassesCountRequestSuccess.
        if(!show) {
            this.selectorControl.reset();
            // reset the selector to the first ("All") class entry
            if (this.searchClasses != null && !this.searchClasses.isEmpty())
                selectorControl.setSelectedItem(this.searchClasses.get(0));
        }
    }

    private void applySearch(String text)
    {
        if(!isVisible)
            return;
        // Empty text hides the clear button; non-empty text shows it again below.
        if(text != null && text.length() == 0)
            clearButton.setVisibility(View.INVISIBLE);
        this.searchText = text;
        this.fullTextSearch = false;
        this.listener.globalSearchDidStartSearching();
        showItemSelector(false);

        // Non-empty text starts a request; empty text reloads an empty list, which clears any old
        // results.
        if(this.isVisible && this.searchText.length() > 0)
        {
            clearButton.setVisibility(View.VISIBLE);
            toggleWaitingIcon(true);

            GlobalSearchRequest request = new GlobalSearchRequest(this, this.searchText);

            APP.dataAccess().retrieve(request);
        }
        else
        {
            fetchingList.reloadWithFetchedItems(new ArrayList<GenericEntity>(), null, null, activity, true);
        }
        // Resetting this lets a following Go with the same text run again.
        this.prevSearchText = "";
    }

    private void onGoKeyTap(String text)
    {
        this.fullTextSearch = true;
        this.listener.globalSearchDidStartSearching();

        // Example: pressing Go twice on "report" sends one request, because the second press
        // matches prevSearchText.
        if (this.isVisible && text.length() > 0 && !text.equals(prevSearchText))
        {
            // Cancelling the pending typed search keeps a late quick search from replacing the
            // full-text results. Setting the field to null also makes the timer check in an
            // already running task fail.
            if (searchTextChangedListener.timeoutTimer != null) {
                searchTextChangedListener.timeoutTimer.cancel();
                searchTextChangedListener.timeoutTimer = null;
            }
            toggleWaitingIcon(true);
            selectedTypeName = null;
            prevSearchText = text;
            this.searchText = text;
            // Requests the first page of 20 items.
            Paging paging = new Paging(0, 20);
            APP.dataAccess().retrieve(new ClassesCountRequest(this, text, paging));
        }
    }

    // classes counter methods
    @Override
    public void getClassesCountRequestSuccess(ClassesCountRequest request, ClassesCountData data)
    {
        toggleWaitingIcon(false);
        if(this.isVisible) {

            fetchingList.showList();
            // The paging object is passed on so the list can ask for later pages through
            // fetchWithPaging.
            fetchingList.reloadWithFetchedItems(data.convertEntities(), data.paging, null, activity, false);

            // The selector is built only on the first response after Go. Later pages and filtered
            // responses keep the existing entries and the current selection.
            if(selectedTypeName == null) {
                Map<String, Object> values = new HashMap<String, Object>();
                values.put("Name", "All");
                values.put("extraData", data.allCount);
                values.put("apiName", AllClassesSelector);
                values.put("id", AllClassesSelector);
                values.put("hideInfo", true);
                GenericEntity allSelectorEntity = new GenericEntity(values);
                selectorControl.setSelectedItem(allSelectorEntity);
                selectedTypeName = AllClassesSelector;

                // create selector on entity classes
                List<GenericEntity> entities = new ArrayList<GenericEntity>();
                entities.add(allSelectorEntity);
                for (GenericEntity entity : data.convertClasses()) {
                    Map<String, Object> clValues = new HashMap<String, Object>();
                    // The entry label is the plural label from the metadata for the class apiName.
                    clValues.put("Name", APP.metadata().getTypeDescription(entity.getValue("apiName").toString()).labelPlural);
                    String clCount = entity.getValue("count").toString();
                    // Keeps only the integer part of the count; for example, "12.0" becomes "12".
                    clValues.put("extraData", clCount.split("\\.")[0]);
                    clValues.put("apiName", entity.getValue("apiName").toString());
                    clValues.put("id", entity.getValue("apiName").toString());
                    clValues.put("hideInfo", true);
                    entities.add(new GenericEntity(clValues));
                }
                this.searchClasses = entities;
            }
            showItemSelector(true);
        }
    }

    @Override
    public void getClassesCountRequestError(ClassesCountRequest request, ResponseError error) {
        toggleWaitingIcon(false);
        hideKeyboard();
        // Request errors are shown as a dialog built on the activity from init.
        new ErrorMessage(activity).initWithErrorAndTitle(error.message, "Operation failed").show();
    }

    // global search methods
    @Override
    public void getGlobalSearchItemsRequestSuccess(GlobalSearchRequest request, GlobalSearchData data) {
        // Results that arrive after the panel was hidden are dropped. The waiting icon is removed
        // in either case.
        toggleWaitingIcon(false);
        if(this.isVisible) {
            fetchingList.showList();
            fetchingList.reloadWithFetchedItems(data.convertEntities(), null, null, activity, false);
        }
    }

    @Override
    public void getGlobalSearchItemsRequestError(GlobalSearchRequest request, ResponseError error) {
        toggleWaitingIcon(false);
        hideKeyboard();
        new ErrorMessage(activity).initWithErrorAndTitle(error.message, "Operation failed").show();
    }


    // interfaces
    public interface GlobalSearchListener {
        void globalSearchDidStartSearching();
        void globalSearchDidClickedBackButton();
        void globalSearchDidClickItem(GenericEntity entity, int position);
    }

    // FetchingListListener
    @Override
    public void fetchingListDidSelectEntityCellDetailView(FetchingListView view, EntityCellDetailView entityCellDetailView, int position) { }

    @Override
    public void fetchingListOnItemClick(GenericEntity item, int position, View view) {
        // Tapping a result hides the keyboard, notifies the listener, then clears the panel.
        hideKeyboard();
        listener.globalSearchDidClickItem(item, position);
        showItemSelector(false);
        input.setText("");
        fetchingList.hideList();
    }

    @Override
    public boolean fetchingListOnLongItemClick(GenericEntity item, int position, View view) {
        return false;
    }

    @Override
    public void fetchingListOnLongClickRemoved() {

    }

    @Override
    public void onStartScrolling() {
        hideKeyboard();
    }

    @Override
    public View fetchingListGetHeaderView(FetchingListView view) {
        return null;
    }

    // FetchingListDataListener
    @Override
    public void fetchWithPaging(Paging paging, boolean reset)
    {
        // Pages are requested only while there is search text. A specific selected class is sent
        // as typeName; "all" sends none.
        if(searchText != null && searchText.length() > 0)
        {
            ClassesCountRequest request = new ClassesCountRequest(this, searchText, paging);
            if(selectedTypeName != null && !AllClassesSelector.equals(selectedTypeName)) {
                request.typeName = selectedTypeName;
            }
            APP.dataAccess().retrieve(request);
        }
    }

    @Override
    public Object fetchingListGetAdditionalDataForDetailView(EntityCellDetailView view) {
        return null;
    }

    @Override
    public BaseListAdapter fetchingListGetAdapter(FetchingListView view) {
        return new GlobalSearchAdapter();
    }

    @Override
    public boolean isItemSelected(GenericEntity entity) {
        return false;
    }

    // ItemSelectorListener

    @Override
    public void itemSelectorDidCreateView(ItemSelectorControl control, Object searchField) {

    }

    @Override
    public void itemSelectorDidPressLeftButton(ItemSelectorControl control) {

    }

    @Override
    public void itemSelectorDidPressRightButton(ItemSelectorControl control) {

    }

    @Override
    public void itemSelectorWillOpenView(ItemSelectorControl control) {
        hideKeyboard();
    }

    @Override
    public int itemSelectorMaxHeight(ItemSelectorControl control) {
        return 0;
    }

    @Override
    public void itemSelectorSearchTextChanged(String newValue) {

    }

    @Override
    public void itemSelectorDidSelectItem(ItemSelectorControl control, GenericEntity item) {
        toggleWaitingIcon(true);
        // selectedTypeName is now non-null, so the response refills the list without rebuilding
        // the selector.
        selectedTypeName = item.getValue("apiName").toString();
        Paging paging = new Paging(0, 20);
        ClassesCountRequest request = new ClassesCountRequest(this, searchText, paging);
        // The request fetches the first page again for the chosen class, or with no filter for
        // "All".
        request.typeName = AllClassesSelector.equals(selectedTypeName) ? null : selectedTypeName;
        APP.dataAccess().retrieve(request);
    }

    @Override
    public void itemSelectorFetchWithPaging(Paging paging) {
        // Reloads the selector entries only once per searchText. It relies on a count response
        // having already built searchClasses.
        if (!classesSelectorSearchText.equals(searchText)) {
            classesSelectorSearchText = searchText;
            this.selectorControl.reloadWithFetchingItemsAndPaging(this.searchClasses, null);
            selectorControl.setSelectedItem(this.searchClasses.get(0));
        }
    }


    // OnSearchTextChangedListener
    private class OnSearchTextChangedListener implements TextWatcher
    {
        /**
         * onGoKeyTap also reads this field, cancels the timer and sets it to null.
         */
        private Timer timeoutTimer = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s != null) {
                if(timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer.purge();
                }
                timeoutTimer = new Timer();
                final Timer timer = timeoutTimer;

                final String txt = s.toString();
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Ends the Timer thread once the delayed text is handed over.
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the text if a newer change or a Go press replaced or
                                // cleared the timer after this task started.
                                if (timer == timeoutTimer)
                                    applySearch(txt);
                            }
                        });
                    }
                }, 500);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
        {}

        @Override
        public void afterTextChanged(Editable editable)
        {}
    }


    /**
     * Uses the window token of the focused view; nothing happens when no view has focus.
     */
    private void hideKeyboard()
    {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
