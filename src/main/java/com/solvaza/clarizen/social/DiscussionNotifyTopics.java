/*
 * Shows a post's notified entities or its topics as a wrapping flow of gray labels, prefixed "+ "
 * or "# " and separated by ", ". initialize picks the list by type and builds the label views.
 * populateViews then packs them into horizontal rows, starting a new row when the running width
 * reaches the screen width minus 60 dp. Item labels carry their entity as a tag, and onClick hands
 * that entity to the listener. The whole view is hidden when the list is empty.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.helpers.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class DiscussionNotifyTopics extends LinearLayout implements View.OnClickListener{

    /**
     * Any type value other than TYPE_NOTIFY selects the topics list.
     */
    public static final int TYPE_NOTIFY = 0;
    public static final int TYPE_TOPICS = 1;
    LinearLayout discussionNotifyTopicsLayout;
    private String notifyPreText = "+ ";
    private String topicsPreText = "# ";
    private static final String DELIMITER = ", ";
    DiscussionTopicsListener listener;

    public DiscussionNotifyTopics(Context context) {
        super(context);
        initLayout(context);
    }

    public DiscussionNotifyTopics(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public DiscussionNotifyTopics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public DiscussionNotifyTopics(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context){
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate returns that root, so this field refers to this view itself.
        discussionNotifyTopicsLayout = (LinearLayout)inflater.inflate(R.layout.discussion_generic_linear_layout, this);
    }

    public void initialize(FeedEntity entity, DiscussionTopicsListener listener, int type){
        // Clearing first means repeated initialize calls replace the labels rather than append to
        // them.
        discussionNotifyTopicsLayout.removeAllViews();
        this.listener = listener;

        List<GenericEntity> genericEntities;
        if(type == TYPE_NOTIFY){
            genericEntities = entity.notify;
        }else{
            genericEntities = entity.topics;
        }

        // The chosen list must be non-null; an empty list hides this view instead of showing a
        // lone prefix.
        if(genericEntities.size() > 0){
            List<TextView> listTextViews = new ArrayList<TextView>();
            TextView preEntity = new TextView(getContext());
            preEntity.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            preEntity.setTextColor(getResources().getColor(R.color.c_gray_9));
            preEntity.setText(type == TYPE_NOTIFY ? notifyPreText : topicsPreText);
            preEntity.setPadding(0, 0, 0, 0);

            listTextViews.add(preEntity);
            // Each item except the last is followed by a separator. For [A, B, C] this gives "# ",
            // A, ", ", B, ", ", C, six views in all.
            for(int i=0; i < genericEntities.size() - 1;i++){
                listTextViews.add(getItemView(genericEntities.get(i)));
                TextView separator = new TextView(getContext());
                separator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                separator.setTextColor(getResources().getColor(R.color.c_gray_9));
                separator.setText(DELIMITER);
                separator.setPadding(0, 0, 0, 0);
                listTextViews.add(separator);
            }
            listTextViews.add(getItemView(genericEntities.get(genericEntities.size()-1)));

            populateViews(discussionNotifyTopicsLayout, listTextViews, getContext());

            setVisibility(VISIBLE);
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Dynamic adapter of the views
     * @param mainLayout
     * @param views
     * @param mContext
     *
     */
    private void populateViews(LinearLayout mainLayout, List<TextView> views, Context mContext){
        mainLayout.removeAllViews();

        // Available row width is the screen width minus 60 dp, in pixels. A 360 dp screen gives
        // 300 dp' worth of pixels.
        int measuredWidth = UIHelper.dpToPx(getResources().getConfiguration().screenWidthDp - 60, getResources());

        mainLayout.setOrientation(VERTICAL);
        LinearLayout rowLayout = new LinearLayout(mContext);
        rowLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        rowLayout.setGravity(Gravity.LEFT);
        rowLayout.setOrientation(HORIZONTAL);

        int sum = 0;

        // Each label gets its own wrapper. measure(0, 0) measures it unconstrained, so
        // getMeasuredWidth is its natural width.
        for(int i=0;i<views.size();i++){
            LinearLayout viewLayout = new LinearLayout(mContext);
            viewLayout.setOrientation(HORIZONTAL);
            viewLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            viewLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            views.get(i).measure(0,0);
            android.widget.LinearLayout.LayoutParams viewLayoutParams = new android.widget.LinearLayout.LayoutParams(views.get(i).getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
            viewLayoutParams.setMargins(0, 0, 0, 0);
            viewLayout.addView(views.get(i), viewLayoutParams);
            viewLayout.measure(0, 0);

            sum+=views.get(i).getMeasuredWidth();

            // When the running sum reaches the limit, the current row is closed and this view
            // starts a new row, and the sum restarts at its width. With a limit of 300 and widths
            // 100, 150 and 80, the third view starts row two with sum 80.
            if(sum >= measuredWidth){
                mainLayout.addView(rowLayout);
                rowLayout = new LinearLayout(mContext);
                rowLayout.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                rowLayout.setOrientation(HORIZONTAL);
                rowLayout.setGravity(Gravity.LEFT);
                rowLayout.addView(viewLayout, new android.widget.LinearLayout.LayoutParams(viewLayout.getMeasuredWidth(), viewLayout.getMeasuredHeight()));
                sum = viewLayout.getMeasuredWidth();
            }
            else
            {
                rowLayout.addView(viewLayout);
            }
        }
        // The last row is added even when it holds a single view.
        mainLayout.addView(rowLayout);
    }

    @Override
    public void onClick(View v) {
        listener.DiscussionTopicsClicked((GenericEntity)v.getTag());
    }

    /**
     * get GenericEntity and return TextView with the tag, clickable
     * @param genericEntity
     * @return
     */
    private TextView getItemView(GenericEntity genericEntity){
        TextView item = new TextView(getContext());
        item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setPadding(0,0,0,0);
        item.setTextColor(getResources().getColor(R.color.c_gray_9));
        item.setBackground(getResources().getDrawable(R.drawable.notify_topics_selector));
        item.setText(genericEntity.displayValue());
        item.setTag(genericEntity);
        item.setOnClickListener(this);

        return item;
    }

    public interface DiscussionTopicsListener {
        public abstract void DiscussionTopicsClicked(GenericEntity discussionTopicEntity);
    }
}
