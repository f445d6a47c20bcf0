/*
 * Keeps at most one sub toolbar open, tied to the button that opened it. showOrHideSubToolbar
 * toggles: pressing the same button hides the open sub toolbar with a fade, while a different
 * button removes the old one at once and inflates a new one into the parent FrameLayout. On show,
 * the toolbar, caller and parent fields are set together, and both removal paths clear the toolbar
 * and caller together.
 */
package com.quamera.afterfocus.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quamera.util.ViewUtil;

public class SubToolbarMgr {

    private Toolbar             m_subToolbar;
    private Button              m_subToolbarCaller;
    private FrameLayout         m_subToolbarParent;

    public Toolbar showOrHideSubToolbar(Activity act, Toolbar tb, FrameLayout parent,
                                        int toolbarBtnId, int subToolbarLayoutId,
                                        boolean bUpOrDown, View.OnClickListener toolBtnListener) {

        Button button = (Button)parent.findViewById(toolbarBtnId);

        // Comparing against the stored caller turns a second press of the same button into a hide.
        if (button != m_subToolbarCaller) {
            // Show a new subtoolbar
            removeSubToolbarImmediately();

            m_subToolbarParent = parent;
            m_subToolbarCaller = button;
            // The caller stays selected while its sub toolbar is shown.
            m_subToolbarCaller.setSelected(true);

            m_subToolbar = Toolbar.createFromXml(
                act,
                parent,
                m_subToolbarCaller,
                subToolbarLayoutId,
                true
            );
            ViewUtil.setOnClickListenerToButton(m_subToolbar, toolBtnListener);
        } else {
            // Hide the active subtoolbar
            this.removeSubToolbar();
        }

        // After a hide this still returns the fading toolbar, because the fields are cleared only
        // when the fade ends.
        return m_subToolbar;
    }

    public void removeSubToolbarImmediately() {

        if (m_subToolbar != null) {

            // Stops any fade that is running before the view is removed.
            m_subToolbar.clearAnimation();
            m_subToolbarCaller.setSelected(false);
            m_subToolbarParent.removeView(m_subToolbar);

            m_subToolbar       = null;
            m_subToolbarCaller = null;
        }
    }

    public void removeSubToolbar() {

        if (m_subToolbar != null) {

            Animation fade_out = AnimationUtils.loadAnimation(m_subToolbar.getContext(),
                                                              android.R.anim.fade_out);
            fade_out.setDuration(200);
            fade_out.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Cleanup waits for the fade to finish, so the view stays visible while it
                        // fades.
                        m_subToolbarCaller.setSelected(false);
                        m_subToolbarParent.removeView(m_subToolbar);

                        m_subToolbar       = null;
                        m_subToolbarCaller = null;
                    }
                }
            );

            m_subToolbar.startAnimation(fade_out);
        }
    }

    public Toolbar getCurSubToolbar() {

        return m_subToolbar;
    }
}
