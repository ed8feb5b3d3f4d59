/*
 * Feeds social feed entries to a list view, one DiscussionContainer row per entry, plus a single
 * "no items" row when the list is empty and a trailing loading row while eof is false. Each entry
 * has a WebViewDataState at the same index in webViewDataStates; init and update create them in
 * step with the entries. A saved height is reapplied to recycled rows, and the state is handed to
 * the container. init must run before the list asks for rows, since it sets the list and the
 * inflater. The adapter listens to every container and forwards reply clicks to listener.
 */
package com.solvaza.clarizen.adapters.social;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.social.DiscussionContainer;
import com.solvaza.clarizen.social.WebViewDataState;

import java.util.ArrayList;
import java.util.List;

public class SocialAdapter extends BaseAdapter implements DiscussionContainer.DiscussionContainerListener{

    Context context;

    List<FeedEntity> entities;
    /**
     * Static, so it is shared by every instance, and each init call overwrites it.
     */
    private static LayoutInflater inflater=null;
    /**
     * True when no more entries can be loaded; it removes the trailing loading row.
     */
    private boolean eof;

    /**
     * Must be set before any reply click, since discussionContainerOnReplyClicked calls it without
     * a check.
     */
    public SocialDrillDownAdapterListener listener;

    /**
     * Index i holds the state of entities[i].
     */
    List<WebViewDataState> webViewDataStates = new ArrayList<WebViewDataState>();



    public SocialAdapter() {
    }

    public void init(Context c, List<FeedEntity> entities, boolean eof){
        this.eof = eof;
        this.entities = entities;

        for(int i=0;i<entities.size();i++){
            WebViewDataState webViewDataState = new WebViewDataState();
            webViewDataStates.add(webViewDataState);
        }

        context = c;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getViewTypeCount() {
        return 3;
    }

    /**
     * With 3 entities and eof false, getCount is 4: positions 0 to 2 are type 1 and position 3 is
     * type 2, the loading row. With no entities, position 0 is type 0.
     */
    public int getItemViewType(int position) {
        if(entities.size() == 0) return 0;
        if(position == entities.size()) return 2;

        return 1;
    }

    public void update(List<FeedEntity> additionalItems, boolean eof){
        this.eof = eof;
        // New entries and their new states are appended in the same order, so indexes stay
        // aligned.
        this.entities.addAll(additionalItems);
        for(int i=0;i<additionalItems.size();i++){
            WebViewDataState webViewDataState = new WebViewDataState();
            webViewDataStates.add(webViewDataState);
        }
    }

    /**
     * Removes every stored state and leaves entities unchanged.
     */
    public void clearWebViewDataState(){
        this.webViewDataStates.clear();
    }

    /**
     * position indexes entities directly; the height saved here is applied when this row's view is
     * next recycled.
     */
    public void setDiscussionContainerHeight(int position,int size){
        this.webViewDataStates.get(position).webViewHeight = size;
    }

    @Override
    public int getCount() {
        // An empty list still shows one row, the "no items" row.
        if(entities.size() == 0) return 1;
        if(!eof) return entities.size() + 1;
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if(isNoItems(position)){
            // Special rows are inflated fresh each time, and convertView is ignored.
            vi = inflater.inflate(R.layout.cell_no_items, parent, false);
            return vi;
        }
        else if(isLoadingIcon(position)){
            vi = inflater.inflate(R.layout.cell_loading_icon, parent, false);
            return vi;
        }

        Object holder;

        if(vi == null) {
            vi = inflater.inflate(R.layout.social_row_item, parent, false);
            holder = createViewHolder(vi);
            vi.setTag(holder);
        }else{
            holder = vi.getTag();
            // Applied only on the recycle path, setting the reused row to the saved height for
            // this position.
            if(this.webViewDataStates.get(position).webViewHeight > 0){
                ViewGroup.LayoutParams params = vi.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = this.webViewDataStates.get(position).webViewHeight;
                vi.setLayoutParams(params);
            }
        }

        if(entities.size()>0){
            FeedEntity entity = entities.get(position);
            fillViewHolder(holder, entity,position);
        }


        return vi;
    }

    private ViewHolder createViewHolder(View vi){
        ViewHolder holder = new ViewHolder();
        holder.discussionContainer = (DiscussionContainer)vi.findViewById(R.id.discussionContainerLayout);
        // Registers the adapter so the container can reset its card's layout params and report
        // reply clicks.
        holder.discussionContainer.listener = this;

        return holder;
    }

    private void fillViewHolder(Object holderObj, FeedEntity entity,int indexInListView){
        ViewHolder holder = (ViewHolder) holderObj;
        Log.i("XXY", "Initialize position = " + indexInListView);
        holder.discussionContainer.initialize(entity, this.webViewDataStates.get(indexInListView));
    }

    class ViewHolder {
        public DiscussionContainer discussionContainer;
    }

    protected boolean isNoItems(int position) {
        return getItemViewType(position) == 0;
    }

    protected boolean isLoadingIcon(int position) {
        return getItemViewType(position) == 2;
    }

    public interface SocialDrillDownAdapterListener{
        public void socialAdapterOnReplyClicked(SocialAdapter sender);
    }

    @Override
    public void setLayoutParamsWithWrapContent(DiscussionContainer container) {
        // The container's parent must be a CardView; its width becomes match parent and its height
        // wrap content.
        ViewGroup.LayoutParams params = ((CardView)container.getParent()).getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((CardView)container.getParent()).setLayoutParams(params);

    }

    @Override
    public void discussionContainerOnReplyClicked(DiscussionContainer container) {
        this.listener.socialAdapterOnReplyClicked(this);
    }
}
