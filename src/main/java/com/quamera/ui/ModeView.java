package com.quamera.ui;

import android.app.Activity;
import android.view.View;

/**
 * One mode of a screen: a view inflated from a layout, which its owner puts in the activity and
 * activates.
 */
public class ModeView
{
	public final Activity activity;
	private View m_view;

	public ModeView(Activity activity)
	{
		this.activity = activity;
	}

	public void setContentLayout(int layoutId)
	{
		m_view = activity.getLayoutInflater().inflate(layoutId, null);
	}

	public View findView(int id)
	{
		return m_view.findViewById(id);
	}

	public View getView()
	{
		return m_view;
	}

	/**
	 * Shows the view and enters the mode.
	 */
	public void activate()
	{
		m_view.setVisibility(View.VISIBLE);
		onEnter();
	}

	/**
	 * Called when the mode becomes the shown one; a subclass does its start-up here.
	 */
	public void onEnter()
	{
	}
}
