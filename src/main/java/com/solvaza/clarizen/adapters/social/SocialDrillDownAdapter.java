/*
 * Shows one feed post and its replies in a list: position 0 is the post, position 1 is a "load
 * more replies" row while eof is false, and the replies follow. getFixedPosition maps list
 * positions to indexes in entities and webViewDataStates by skipping that row. The post's row view
 * is cached in postLayout the first time it is built and returned for position 0 after that.
 * getView stores the mapped index in fixedPositionDueToLoadMore before fillViewHolder runs,
 * because fillViewHolder reads its state from that field.
 */
package com.solvaza.clarizen.adapters.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.social.DiscussionContainer;
import com.solvaza.clarizen.social.WebViewDataState;

import java.util.ArrayList;
import java.util.List;

public class SocialDrillDownAdapter extends BaseAdapter implements DiscussionContainer.DiscussionContainerListener {

    Context context;

    List<FeedEntity> entities;
    /**
     * Held per adapter instance. Each init call replaces it.
     */
    private LayoutInflater inflater=null;
    /**
     * False adds the "load more" row at position 1 and shifts every reply down by one position.
     */
    private boolean eof;
    /**
     * Row view built for the post at position 0, reused for every later request of that position.
     */
    private View postLayout;

    /**
     * Index i holds the state of entities[i], the post at index 0.
     */
    List<WebViewDataState> webViewDataStates = new ArrayList<WebViewDataState>();

    /**
     * Written by getView and read by fillViewHolder within the same call.
     */
    private int fixedPositionDueToLoadMore;
    public SocialDrillDownAdapterListener listener;

    public SocialDrillDownAdapter() {
        // The list is created here so init can clear it and add the post.
        this.entities = new ArrayList<FeedEntity>();
    }

    public void init(Context c,FeedEntity entity, boolean eof){
        this.eof = eof;
        // Replaces any entries with the single post passed in.
        this.entities.clear();
        this.entities.add(entity);

        WebViewDataState webViewDataState = new WebViewDataState();
        webViewDataStates.add(webViewDataState);

        context = c;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDiscussionContainerHeight(int position,int size){
        // Takes a list position: with eof false, list position 2 maps to index 1, the newest
        // reply.
        this.webViewDataStates.get(getFixedPosition(position)).webViewHeight = size;
    }

    public int getViewTypeCount() {
        return 3;
    }

    public int getItemViewType(int position) {
        // 0: the post, 2: the "load more replies" row, 1: a reply
        if(position == 0) return 0;
        // With eof false and 3 entities, getCount is 4: 0 is the post, 1 is "load more", and 2 and
        // 3 are replies at indexes 1 and 2.
        if(position == 1 && !eof) return 2;

        return 1;
    }

    /**
     * Each reply is inserted at index 1, right after the post. Adding [a, b] to [post] gives
     * [post, b, a]. A state is inserted at the same index for each reply.
     */
    public void addReplies(List<FeedEntity> additionalItems, boolean eof){
        this.eof = eof;
        for(int i = 0 ;i < additionalItems.size();i++)
        {
            this.entities.add(1,additionalItems.get(i));

            WebViewDataState webViewDataState = new WebViewDataState();
            webViewDataStates.add(1,webViewDataState);
        }
    }

    @Override
    public int getCount() {
        if(entities.size() == 0) return 1;
        if(!eof) return entities.size() + 1;
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        // While the "load more" row shows, position 1 maps to index 0, the post.
        return entities.get(getFixedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Object holder;

        if(isMoreReplies(position)){
            // Inflated fresh with no parent each time, and convertView is not reused.
            vi = inflater.inflate(
                    R.layout.discusstion_drilldown_load_more_replies_row_item, null);
            return vi;
        }

        this.fixedPositionDueToLoadMore = getFixedPosition(position);
        // Once cached, the post row is returned without being filled again.
        if(this.postLayout != null && position == 0){
            return this.postLayout;
        }

        if(convertView == null){
            vi = inflater.inflate(
                    R.layout.discusstion_drilldown_row_item, null);
            holder = createViewHolder(vi);
            vi.setTag(holder);
        }else{
            holder = convertView.getTag();
        }

        // Apply the stored web view height, if one was saved for this entry.
        if(this.webViewDataStates.get(this.fixedPositionDueToLoadMore).webViewHeight > 0){
            // Fresh params set to match-parent width and the saved height.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.webViewDataStates.get(fixedPositionDueToLoadMore).webViewHeight);
            vi.setLayoutParams(lp);
        }

        // Replies use the drill-down background color, and the post uses the plain web view
        // background.
        if(position > 0){
            vi.setBackgroundColor(vi.getResources().getColor(R.color.c_web_view_background_color_in_drill_down));
        }else{
            vi.setBackgroundColor(vi.getResources().getColor(R.color.c_web_view_background_color));
        }

        FeedEntity entity = entities.get(this.fixedPositionDueToLoadMore);

        fillViewHolder(holder, entity,position > 0);
        // Caches the post row on its first build so later calls for position 0 return it directly.
        if(this.postLayout == null && position == 0){
            this.postLayout = vi;
            return this.postLayout;
        }

        return vi;
    }

    /**
     * With eof false, 0 maps to 0, 2 to 1 and 3 to 2; with eof true, positions map to themselves.
     */
    private int getFixedPosition(int position) {
        // while more replies can be loaded, row 1 is the "load more" row, so later rows shift by one
        return !this.eof && position != 0 ? position - 1 :  position;
    }

    private ViewHolder createViewHolder(View vi){
        ViewHolder holder = new ViewHolder();
        holder.discussionContainer = (DiscussionContainer)vi.findViewById(R.id.discussionContainerLayout);
        holder.discussionContainer.listener = this;
        return holder;
    }

    private void fillViewHolder(Object holderObj, FeedEntity entity,boolean isReply){
        ViewHolder holder = (ViewHolder) holderObj;
        holder.discussionContainer.initializeDrillDown(entity, isReply, this.webViewDataStates.get(fixedPositionDueToLoadMore));
    }


    public class ViewHolder {
        public DiscussionContainer discussionContainer;
    }

    protected boolean isMoreReplies(int position) {
        return getItemViewType(position) == 2;
    }

    @Override
    public void setLayoutParamsWithWrapContent(DiscussionContainer container) {
        ((LinearLayout) container.getParent()).setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                        , AbsListView.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void discussionContainerOnReplyClicked(DiscussionContainer container) {
    }

    public interface SocialDrillDownAdapterListener{
        public void socialDrillDownAdapterOnReplyClicked(SocialDrillDownAdapter sender);
    }
}
