package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.quamera.util.AnimUtil;

/**
 * The edit screen. It hosts one Tab at a time in its frame and forwards the activity hooks to it.
 */
public class EditActivity extends Activity
{
	public static final int EDIT_ACTIVITY = 1001;
	// Set by the effect screen when the user goes home, so this screen closes as well.
	public static final int RESULT_OK_FINISH_ALSO = Activity.RESULT_FIRST_USER;

	public static enum TabId { SmartEdit, ManualEdit }

	private FrameLayout m_frame;
	private TabId m_tabId;
	private Tab m_tab;
	private Tab m_oldTab;	// the tab flipping away, destroyed when the flip ends

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit);
		m_frame = (FrameLayout)findViewById(R.id.frame);

		// A restart brings back the tab that was shown, with its data.
		if (savedInstanceState != null && savedInstanceState.getString("tab") != null) {
			createTab(TabId.valueOf(savedInstanceState.getString("tab")));
			m_tab.loadData(savedInstanceState);
		}
		else {
			createTab("manual".equals(getIntent().getStringExtra("mode")) ? TabId.ManualEdit : TabId.SmartEdit);
		}
		m_tab.onAnimationFinished();
	}

	private void createTab(TabId id)
	{
		m_tabId = id;
		m_tab = (id == TabId.SmartEdit) ? new SmartEditTab(this) : new ManualEditTab(this);
		m_tab.onCreate();
		m_frame.addView(m_tab.m_contentView);
	}

	public void selectTab(TabId id)
	{
		if (id == m_tabId)
			return;
		m_oldTab = m_tab;
		createTab(id);
		AnimUtil.startFlip3dTransition(m_frame, m_oldTab.m_contentView, m_tab.m_contentView, new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// With its animation still set, the removed view would be drawn once more, after
				// onDestroy has recycled its bitmap.
				m_oldTab.m_contentView.clearAnimation();
				m_frame.removeView(m_oldTab.m_contentView);
				m_oldTab.onDestroy();
				m_oldTab = null;
				m_tab.onAnimationFinished();
			}
		});
	}

	@Override
	public void onDestroy()
	{
		if (m_oldTab != null)
			m_oldTab.onDestroy();
		m_tab.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (!m_tab.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_tab.onActivityResultFromParent(requestCode, resultCode, data);
		if (requestCode == EDIT_ACTIVITY && resultCode == RESULT_OK_FINISH_ALSO)
			finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		m_tab.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return m_tab.onContextItemSelected(item) || super.onContextItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (m_tab.saveData(outState))
			outState.putString("tab", m_tabId.name());
	}
}
