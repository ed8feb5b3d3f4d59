/*
 * Styles a clickable run of text and hands its entity to a listener when tapped. The text and
 * background colors are chosen by a pressed flag, and the underline is dropped. setPressed only
 * stores the flag, and updateDrawState reads it the next time the text is drawn.
 */
package com.solvaza.clarizen.social;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvaza.clarizen.GenericEntity;

public class CustomClickableSpan extends ClickableSpan
{
	public interface CustomClickableListener
	{
		public void CustomClickableClicked(GenericEntity entity);
	}

	public CustomClickableListener listener;
	private boolean mIsPressed;
	private GenericEntity entity;
	private int mNormalTextColor;
	private int mNormalBackgroundColor;
	private int mPressedTextColor;
	private int mPressedBackgroundColor;

	/**
	 * The arguments come in this order: normal text, pressed text, pressed background, then normal
	 * background.
	 */
	public CustomClickableSpan(GenericEntity entity, int normalTextColor, int pressedTextColor, int pressedBackgroundColor, int normalBackgroundColor)
	{
		super();
		this.entity = entity;
		this.mNormalTextColor = normalTextColor;
		this.mPressedTextColor = pressedTextColor;
		this.mPressedBackgroundColor = pressedBackgroundColor;
		this.mNormalBackgroundColor = normalBackgroundColor;
	}

	public void setPressed(boolean isPressed)
	{
		mIsPressed = isPressed;
	}

	@Override
	public void onClick(View view)
	{
		listener.CustomClickableClicked(entity);
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		super.updateDrawState(ds);

		ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
		ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;

		// The super call applies the default link style, so the underline it turns on has to be
		// removed after it.
		ds.setUnderlineText(false);
	}

}
