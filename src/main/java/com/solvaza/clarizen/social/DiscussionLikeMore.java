/*
 * Draws the like bar under a discussion message: a Like or Unlike toggle, the like count with its
 * singular or plural word, and the creation time outside drill-down. A toggle tap starts a
 * LikeActionHandler for the stored message and updates the label and count at once. If the handler
 * reports failure, the same flip is applied again. After initialize, the toggle state lives in the
 * label's tag and the count in the count label's text. Tapping the count row opens
 * SocialLikesActivity for the message.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.actionHandlers.BaseActionHandler;
import com.solvaza.clarizen.actionHandlers.LikeActionHandler;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.valueConverters.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class DiscussionLikeMore extends RelativeLayout implements View.OnClickListener
{
	/**
	 * The toggle label's tag records its current state, LIKE_TAG or UNLIKE_TAG.
	 */
	private static final int 		LIKE_TAG = 0;
	/**
	 * These are stored through setTag, so the ints are boxed to Integer and compared with equals.
	 */
	private static final int 		UNLIKE_TAG = 1;
	private static final String LIKE_TEXT = "Like";
	private static final String LIKES_TEXT = "Likes";
	private static final String UNLIKE_TEXT = "Unlike";
	private RelativeLayout			discussionLikeMoreLayout;
	private TextView				discussionLikeMoreLikeUnlikeLabel;
	private TextView				discussionLikeMoreMoreLabel;
	private TextView				discussionLikeMoreNumberOfLikesLabel;
	private TextView				discussionLikeMoreLikesLabel;
	private TextView				discussionLikeMoreDateLabel;
	/**
	 * Holds the message from the last initialize call. It is the entity handed to the like handler
	 * and the source of the id sent to the likes screen.
	 */
	private GenericEntity			message;
	private LinearLayout discussionLikeMoreLikesContainer;

	public DiscussionLikeMore(Context context)
	{
		super(context);
		initLayout(context);
	}

	public DiscussionLikeMore(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout(context);
	}

	public DiscussionLikeMore(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initLayout(context);
	}

	public DiscussionLikeMore(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initLayout(context);
	}

	private void initLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		discussionLikeMoreLayout = (RelativeLayout)inflater.inflate(R.layout.discussion_like_more, this);
		discussionLikeMoreLikeUnlikeLabel = (TextView) discussionLikeMoreLayout.findViewById(R.id.discussionLikeMoreLikeUnlikeLabel);
		discussionLikeMoreMoreLabel = (TextView) discussionLikeMoreLayout.findViewById(R.id.discussionLikeMoreMoreLabel);
		discussionLikeMoreNumberOfLikesLabel = (TextView) discussionLikeMoreLayout.findViewById(R.id.discussionLikeMoreNumberOfLikesLabel);
		discussionLikeMoreLikesLabel = (TextView) discussionLikeMoreLayout.findViewById(R.id.discussionLikeMoreLikesLabel);
		discussionLikeMoreDateLabel = (TextView) discussionLikeMoreLayout.findViewById(R.id.discussionLikeMoreDateLabel);
		discussionLikeMoreLikesContainer = (LinearLayout) discussionLikeMoreLayout.findViewById(R.id.discussionLikeMoreLikesContainer);
	}

	public void initialize(FeedEntity data, boolean isDrillDown)
	{
		if (data.likedByMe)
		{
			discussionLikeMoreLikeUnlikeLabel.setText(UNLIKE_TEXT);
			discussionLikeMoreLikeUnlikeLabel.setTag(UNLIKE_TAG);
		}
		else
		{
			discussionLikeMoreLikeUnlikeLabel.setText(LIKE_TEXT);
			discussionLikeMoreLikeUnlikeLabel.setTag(LIKE_TAG);
		}
		message = data.message;
		// LikesCount comes as a Double and is written as its truncated int; for example, 2.0 shows
		// as 2. This leaves plain digits in the label, which setLikeUnlike later parses back with
		// Integer.valueOf.
		Double likesCount = data.message.valueAs(Double.class, "LikesCount");
		discussionLikeMoreNumberOfLikesLabel.setText(String.valueOf(Double.valueOf(likesCount).intValue()));

		int likesCountInt = Double.valueOf(likesCount).intValue();
		if (likesCountInt == 0)
		{
			discussionLikeMoreLikesContainer.setVisibility(GONE);
		}
		else if (likesCountInt == 1)
		{
			discussionLikeMoreLikesLabel.setText(LIKE_TEXT);
			discussionLikeMoreLikesContainer.setVisibility(VISIBLE);
		}
		else
		{
			discussionLikeMoreLikesLabel.setText(LIKES_TEXT);
			discussionLikeMoreLikesContainer.setVisibility(VISIBLE);
		}

		if (!isDrillDown)
		{
			Date date = DateTime.parseDate(data.message.valueAs(String.class, "CreatedOn"));
			PrettyTime formatter = new PrettyTime(getResources().getConfiguration().locale);
			discussionLikeMoreDateLabel.setText(formatter.format(date));
			discussionLikeMoreDateLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			discussionLikeMoreDateLabel.setVisibility(View.GONE);
		}
		// Both click listeners go to onClick, which tells them apart by view id.
		discussionLikeMoreLikeUnlikeLabel.setOnClickListener(this);
		discussionLikeMoreLikesContainer.setOnClickListener(this);
	}

	/**
	 * Returns a one-element list holding the stored message, which is null until initialize has
	 * run.
	 */
	public List<GenericEntity> actionHandlerGetEntities(BaseActionHandler handler)
	{
		List<GenericEntity> entities = new ArrayList<GenericEntity>();
		entities.add(message);
		return entities;
	}

	/**
	 * On failure, setLikeUnlike flips the toggle and count again. This cancels the flip made in
	 * onClick, since two flips restore the starting state.
	 */
	public void actionHandlerDidFinishedExecuteAction(BaseActionHandler handler, boolean success, String errorMessage)
	{
		//Handle error situations
		if (!success)
		{
			setLikeUnlike();
		}
	}

	/**
	 * Toggles between liked and not liked and moves the count by one. For example, tag LIKE_TAG
	 * with "3" becomes Unlike with "4" and the word Likes. Tag UNLIKE_TAG with "1" becomes Like
	 * with "0", and the count row is hidden.
	 */
	private void setLikeUnlike()
	{
		if (discussionLikeMoreLikeUnlikeLabel.getTag().equals(LIKE_TAG))
		{
			discussionLikeMoreLikeUnlikeLabel.setText(UNLIKE_TEXT);
			discussionLikeMoreLikeUnlikeLabel.setTag(UNLIKE_TAG);
			discussionLikeMoreNumberOfLikesLabel.setText(String.valueOf(Integer.valueOf(discussionLikeMoreNumberOfLikesLabel.getText().toString()) + 1));
		}
		else
		{
			discussionLikeMoreLikeUnlikeLabel.setText(LIKE_TEXT);
			discussionLikeMoreLikeUnlikeLabel.setTag(LIKE_TAG);
			discussionLikeMoreNumberOfLikesLabel.setText(String.valueOf(Integer.valueOf(discussionLikeMoreNumberOfLikesLabel.getText().toString()) - 1));
		}

		// The new count is read back from the label to choose the word and the visibility, using
		// the same 0, 1 or more rule as initialize.
		int likesCountInt = Integer.valueOf(discussionLikeMoreNumberOfLikesLabel.getText().toString());
		if (likesCountInt == 0)
		{
			discussionLikeMoreLikesContainer.setVisibility(GONE);
		}
		else if (likesCountInt == 1)
		{
			discussionLikeMoreLikesLabel.setText(LIKE_TEXT);
			discussionLikeMoreLikesContainer.setVisibility(VISIBLE);
		}
		else
		{
			discussionLikeMoreLikesLabel.setText(LIKES_TEXT);
			discussionLikeMoreLikesContainer.setVisibility(VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.discussionLikeMoreLikeUnlikeLabel)
		{
			LikeActionHandler likeActionHandler = new LikeActionHandler();
			likeActionHandler.listener = this;
			// The tag is read before setLikeUnlike flips it, so toggledStateUsed is true when the
			// message was liked at the moment of the tap. Swapping these steps would invert it.
			likeActionHandler.toggledStateUsed = discussionLikeMoreLikeUnlikeLabel.getTag().equals(UNLIKE_TAG) ? true : false;
			likeActionHandler.handleWithObjectPersonalData(null);
			setLikeUnlike();		
		}
		else if (v.getId() == R.id.discussionLikeMoreLikesContainer)
		{
			// Passes the stored message's id under the extra key messageId.
			Intent intent = new Intent(this.getContext(), SocialLikesActivity.class);
			intent.putExtra("messageId", message.id());
			this.getContext().startActivity(intent);
		}
	}
}
