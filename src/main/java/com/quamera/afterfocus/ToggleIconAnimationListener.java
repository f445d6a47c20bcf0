/*
 * Finishes a panel toggle when its height animation ends. It flips the panel's expanded flag and
 * shows a down arrow after a collapse or an up arrow after an expand. Because the flag changes
 * only here, CollapsiblePanel picks the animation direction from the state before any toggle still
 * running.
 */
package com.quamera.afterfocus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ToggleIconAnimationListener extends AnimatorListenerAdapter {

    final CollapsiblePanel panel;

    ToggleIconAnimationListener(CollapsiblePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (panel.expanded) {
            panel.toggleButton.setImageResource(R.drawable.down_arrow_circled);
            panel.expanded = false;
        } else {
            panel.toggleButton.setImageResource(R.drawable.up_arrow_circled);
            panel.expanded = true;
        }
    }
}
