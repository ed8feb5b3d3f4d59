/*
 * Fills a vertical list with one DiscussionRelatedEntitiesItem per related entity of a feed post,
 * each wired to the same listener. A later initialize call replaces the previous items.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.social.FeedEntity;

import java.util.List;

public class DiscussionRelatedEntities extends LinearLayout {

    LinearLayout discussionRelatedEntitiesLayout;

    public DiscussionRelatedEntities(Context context) {
        super(context);
        initLayout(context);
    }

    public DiscussionRelatedEntities(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DiscussionRelatedEntities(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public DiscussionRelatedEntities(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate returns that root, so this field refers to this view itself.
        discussionRelatedEntitiesLayout = (LinearLayout)inflater.inflate(R.layout.discussion_generic_linear_layout, this);
    }

    /**
     * relatedEntities must be non-null. An empty list leaves the view empty but visible.
     */
    public void initialize(FeedEntity entity, DiscussionRelatedEntitiesListener listener){

        List<GenericEntity> relatedEntities = entity.relatedEntities;
        DiscussionRelatedEntitiesItem[] itemViews = new DiscussionRelatedEntitiesItem[relatedEntities.size()];

        for(int i = 0;i<relatedEntities.size();i++){
            DiscussionRelatedEntitiesItem discussionRelatedEntitiesItem = new DiscussionRelatedEntitiesItem(getContext());
            discussionRelatedEntitiesItem.initialize(relatedEntities.get(i), listener);
            itemViews[i]=discussionRelatedEntitiesItem;
        }

        populateViews(discussionRelatedEntitiesLayout, itemViews);
    }

    /**
     * Dynamic adapter of the views
     * @param mainLayout
     * @param views
     *
     */
    private void populateViews(LinearLayout mainLayout,View[] views){
        // Clearing first means repeated initialize calls replace the items rather than append to
        // them.
        mainLayout.removeAllViews();
        mainLayout.setOrientation(VERTICAL);

        for(int i=0;i<views.length;i++){
            mainLayout.addView(views[i]);
        }
    }

    /**
     * Called by each item with the entity it shows when that item is tapped.
     */
    public interface DiscussionRelatedEntitiesListener {
        public abstract void DiscussionRelatedEntitiesListenerClicked(GenericEntity relatedEntity);
    }
}
