/*
 * Shows the reply summary under a discussion message: a reply count with a singular or plural
 * word, plus the first latest reply with its avatar, author, relative time and text. initialize
 * fills these from a FeedEntity. An embedded add-reply control reports back through this view to
 * the listener field. Two listeners are in play: the field receives add-reply clicks, while the
 * listener passed to initialize receives taps on the reply body.
 */
package com.solvaza.clarizen.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvaza.clarizen.GenericEntity;
import com.solvaza.clarizen.R;
import com.solvaza.clarizen.controls.controls.objectImage.ObjectImageControl;
import com.solvaza.clarizen.data.social.FeedEntity;
import com.solvaza.clarizen.valueConverters.DateTime;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class DiscussionLatestReply extends LinearLayout implements SocialAddReplyControl.SocialAddReplyListener
{
	public interface DiscussionLatestListener
	{
		public void discussionLatestOnReplyClicked(DiscussionLatestReply discussionLatestReply);
	}

	public interface DiscussionLatestReplyListener
	{
		public void SocialItemClicked(FeedEntity data);
	}


	public DiscussionLatestListener listener;
	private View view;
	private TextView 				discussionLatestReplyNumberOfRepliesLabel;
	private TextView 				discussionLatestReplyRepliesLabel;
	private ObjectImageControl	discussionLatestReplyAvatar;
	private TextView				discussionLatestReplyUserLabel;
	private TextView 				discussionLatestReplyDateLabel;
	private TextView 				discussionLatestReplyTextLabel;
	private SocialAddReplyControl 	discussionLatestReplyAddAReply;
	private LinearLayout discussionLatestReplyNumberOfRepliesContainer;
	private LinearLayout discussionLatestReplyBodyContainer;
	private LinearLayout discussionLatestReplyItemSelectedContainer;


	public DiscussionLatestReply(Context context)
	{
		super(context);
		initLayout(context);
	}

	public DiscussionLatestReply(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout(context);
	}

	public DiscussionLatestReply(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initLayout(context);
	}


	private void initLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.discussion_latest_reply, this);
		discussionLatestReplyNumberOfRepliesLabel = (TextView)view.findViewById(R.id.discussionLatestReplyNumberOfRepliesLabel);
		discussionLatestReplyRepliesLabel = (TextView)view.findViewById(R.id.discussionLatestReplyRepliesLabel);
		discussionLatestReplyAvatar = (ObjectImageControl)view.findViewById(R.id.discussionLatestReplyAvatar);
		discussionLatestReplyUserLabel = (TextView)view.findViewById(R.id.discussionLatestReplyUserLabel);
		discussionLatestReplyDateLabel = (TextView)view.findViewById(R.id.discussionLatestReplyDateLabel);
		discussionLatestReplyTextLabel = (TextView)view.findViewById(R.id.discussionLatestReplyTextLabel);
		discussionLatestReplyAddAReply = (SocialAddReplyControl)view.findViewById(R.id.discussionLatestReplyAddAReply);
		// This is set once at inflation, so add-reply clicks reach socialAddReplyClicked whether
		// or not initialize has run.
		discussionLatestReplyAddAReply.listener = this;
		discussionLatestReplyNumberOfRepliesContainer = (LinearLayout)view.findViewById(R.id.discussionLatestReplyNumberOfRepliesContainer);
		discussionLatestReplyBodyContainer = (LinearLayout)view.findViewById(R.id.discussionLatestReplyBodyContainer);
		discussionLatestReplyItemSelectedContainer = (LinearLayout)view.findViewById(R.id.discussionLatestReplyItemSelectedContainer);
	}

	public void initialize(final FeedEntity data, final DiscussionLatestReplyListener listener)
	{
		// RepliesCount arrives as a Double and is truncated to an int; for example, 3.0 becomes 3.
		int repliesCount = Double.valueOf(data.message.valueAs(Double.class, "RepliesCount").doubleValue()).intValue();
		// With no replies, both the count row and the reply body are hidden and no reply data is
		// read.
		if (repliesCount == 0)
		{
			discussionLatestReplyNumberOfRepliesContainer.setVisibility(View.GONE);
			discussionLatestReplyBodyContainer.setVisibility(View.GONE);
		}
		else
		{
			discussionLatestReplyNumberOfRepliesContainer.setVisibility(View.VISIBLE);
			discussionLatestReplyBodyContainer.setVisibility(View.VISIBLE);
			discussionLatestReplyNumberOfRepliesLabel.setText(String.valueOf(repliesCount).toString());

			// Picks the word for the count: 1 gives "1 reply", and 2 or more give, for example, "5
			// replies".
			if (repliesCount == 1)
			{
				discussionLatestReplyRepliesLabel.setText("reply");
			}
			else
			{
				discussionLatestReplyRepliesLabel.setText("replies");
			}
			// Only the first latest reply is shown. If the list is null or empty, or its first
			// message is null, the body stays visible but its labels and click handler keep
			// whatever they held before.
			if (data.latestReplies != null && data.latestReplies.size() > 0)
			{
				GenericEntity reply = data.latestReplies.get(0).message;
				if (reply != null)
				{
					GenericEntity createdBy = reply.valueAs(GenericEntity.class, "CreatedBy");
					discussionLatestReplyAvatar.initObjectImage(createdBy, null, false, false);
					discussionLatestReplyUserLabel.setText(createdBy.displayValue());
					// CreatedOn is parsed to a Date and then rendered by PrettyTime as relative
					// text in the device locale.
					Date date = DateTime.parseDate(reply.valueAs(String.class, "CreatedOn"));
					PrettyTime formatter = new PrettyTime(getResources().getConfiguration().locale);
					discussionLatestReplyDateLabel.setText(formatter.format(date));
					discussionLatestReplyTextLabel.setText(reply.valueAs(String.class, "Text"));
					discussionLatestReplyItemSelectedContainer.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// This listener is the initialize parameter, which shadows the field
							// of the same name. So body taps go to the caller of initialize, not
							// to the add-reply listener.
							listener.SocialItemClicked(data);
						}
					});
				}
			}
		}
	}

	@Override
	public void socialAddReplyClicked(SocialAddReplyControl socialAddReply)
	{
		// Forwards add-reply clicks to the field listener, which DiscussionContainer sets to
		// itself at inflation.
		listener.discussionLatestOnReplyClicked(this);
	}

}
