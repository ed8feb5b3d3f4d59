/*
 * Builds one discussion feed item from child views inflated from a layout: message body, topics,
 * notify list, related entities, like bar and latest reply. Both initialize methods fill the
 * children from the same FeedEntity, and the container passes itself as the listener for the
 * children's clicks. Entity clicks drill down through the top activity. Reply clicks and layout
 * requests are passed on to the container's own listener field, which must be set before those
 * events arrive.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.activities.BaseActivity;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;

public class DiscussionContainer extends LinearLayout implements CustomClickableSpan.CustomClickableListener, DiscussionNotifyTopics.DiscussionTopicsListener, DiscussionRelatedEntities.DiscussionRelatedEntitiesListener, DiscussionMessageBody.DiscussionMessageBodyListener, DiscussionLatestReply.DiscussionLatestReplyListener, DiscussionLatestReply.DiscussionLatestListener
{
	public interface DiscussionContainerListener
	{
		public void discussionContainerOnReplyClicked(DiscussionContainer container);

		public void setLayoutParamsWithWrapContent(DiscussionContainer container);
	}

	public DiscussionNotifyTopics	discussionTopics;
	public DiscussionNotifyTopics	discussionNotify;
	public DiscussionLatestReply	discussionLatestReply;
	public DiscussionLikeMore		discussionLikeMore;
	public DiscussionMessageBody	discussionMessageBody;
	public DiscussionRelatedEntities discussionRelatedEntities;
	public DiscussionContainerListener listener;
	DiscussionContainer discussionContainer;

	public DiscussionContainer(Context context)
	{
		super(context);
		initLayout(context);
	}

	public DiscussionContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout(context);
	}

	public DiscussionContainer(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initLayout(context);
	}


	private void initLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When a root is given, inflate attaches the layout to this view and returns that root. So
		// the cast yields this container itself, and the lookups below search its new children.
		discussionContainer = (com.solvaza.clarizen.social.DiscussionContainer) inflater.inflate(R.layout.discussion_container, this);

		discussionMessageBody = (DiscussionMessageBody)discussionContainer.findViewById(R.id.socialMessageBody);
		discussionTopics = (DiscussionNotifyTopics)discussionContainer.findViewById(R.id.socialTopics);
		discussionNotify = (DiscussionNotifyTopics)discussionContainer.findViewById(R.id.socialNotify);
		discussionRelatedEntities = (DiscussionRelatedEntities)discussionContainer.findViewById(R.id.socialRelatedEntities);
		discussionLikeMore = (DiscussionLikeMore)discussionContainer.findViewById(R.id.socialLikeMore);
		discussionLatestReply = (DiscussionLatestReply)discussionContainer.findViewById(R.id.socialLatestReply);
		// This is wired here rather than in initialize, so the add-reply control reports to this
		// container even in drill-down mode, where the reply view's initialize is never called.
		discussionLatestReply.listener = this;
	}

	/**
	 * Sets up the item for the drill-down screen. The message body and like bar get the
	 * isDrillDown flag and the latest reply view is hidden. The background is gray for drill-down
	 * and white otherwise.
	 */
	public void initializeDrillDown(FeedEntity data, boolean isDrillDown, WebViewDataState webViewDataState)
	{
		discussionMessageBody.initialize(data, this, this, isDrillDown, webViewDataState);
		// Topics and notify use the same class. Only the TYPE_TOPICS or TYPE_NOTIFY argument tells
		// them apart.
		discussionTopics.initialize(data, this, DiscussionNotifyTopics.TYPE_TOPICS);
		discussionNotify.initialize(data, this, DiscussionNotifyTopics.TYPE_NOTIFY);
		discussionRelatedEntities.initialize(data, this);
		discussionLikeMore.initialize(data, isDrillDown);
		discussionLatestReply.setVisibility(GONE);

		//Set background color
		if (isDrillDown){
			this.setBackgroundColor(getResources().getColor(R.color.c_gray_e));
		} else {
			this.setBackgroundColor(getResources().getColor(R.color.c_white));
		}
	}

	/**
	 * Sets up the item for the feed list, like initializeDrillDown with isDrillDown false. The
	 * difference is that the latest reply view is filled in and the background color is left as it
	 * is.
	 */
	public void initialize(FeedEntity data, WebViewDataState webViewDataState)
	{
		discussionMessageBody.initialize(data, this, this, false, webViewDataState);
		discussionTopics.initialize(data, this, DiscussionNotifyTopics.TYPE_TOPICS);
		discussionNotify.initialize(data, this, DiscussionNotifyTopics.TYPE_NOTIFY);
		discussionRelatedEntities.initialize(data, this);
		discussionLikeMore.initialize(data, false);
		discussionLatestReply.initialize(data, this);

	}

	@Override
	public void CustomClickableClicked(GenericEntity entity)
	{
		DrillDown(entity);
	}

	@Override
	public void DiscussionTopicsClicked(GenericEntity entity)
	{
		DrillDown(entity);
	}

	@Override
	public void DiscussionRelatedEntitiesListenerClicked(GenericEntity entity)
	{
		DrillDown(entity);
	}

	/**
	 * Opens the tapped entity through the activity on top of the stack. That activity must be a
	 * BaseActivity, or the cast throws ClassCastException.
	 */
	private void DrillDown(GenericEntity entity)
	{
		BaseActivity activity = (BaseActivity)ActivitiesDataManager.getTopActivity();
		activity.onItemSelected(entity, null);
	}

	@Override
	public void SocialItemClicked(FeedEntity data)
	{
		BaseActivity activity = (BaseActivity)ActivitiesDataManager.getTopActivity();
		activity.onSocialItemSelected(data);
	}

	@Override
	public void SetLayoutParamsWithWrapContent(DiscussionMessageBody discussionMessageBody)
	{
		// The child argument is dropped and this container is reported instead, so the outer
		// listener receives the whole item rather than its message body.
		listener.setLayoutParamsWithWrapContent(this);
	}

	@Override
	public void discussionLatestOnReplyClicked(DiscussionLatestReply discussionLatestReply)
	{
		listener.discussionContainerOnReplyClicked(this);
	}



}
