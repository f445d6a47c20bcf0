/*
 * Shows and hides a view by animating its height between zero and its measured height over 300 ms.
 * One click listener is attached to the toggle button and is also handed to ViewUtil together with
 * the collapsible view. Each toggle attaches an update listener that receives the animated heights
 * and an end listener that flips the expanded flag and the arrow icon.
 */
package com.quamera.afterfocus;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.quamera.util.ViewUtil;

import java.util.ArrayList;

class CollapsiblePanel {

    ImageButton toggleButton;
    View collapsibleView;
    /**
     * This changes only when an animation ends, so while one is running it still describes the
     * state before the toggle.
     */
    boolean expanded = true;
    ArrayList<int[]> groups = new ArrayList<>();
    int[] ids = new int[]{};

    private int expandedHeight;

    public CollapsiblePanel(View view, final int toggle, final int collapsible) {
        toggleButton = (ImageButton) view.findViewById(toggle);
        collapsibleView = view.findViewById(collapsible);
        expanded = true;

        ViewUtil.setOnClickListenerToButton((ViewGroup)collapsibleView, toggleClickListener);
        toggleButton.setOnClickListener(toggleClickListener);

    }

    View.OnClickListener toggleListener;

    public void animateToggle() {
        final ValueAnimator animator;
        if (expanded) {
            // The full height is measured once, on the first collapse.
            if (expandedHeight == 0) {
                expandedHeight = collapsibleView.getMeasuredHeight();
            }

            // Example: a measured height of 400 collapses from 400 to 0, and a later expand runs
            // from 0 to 400 using the cached value. If the measurement is 0, it is measured again
            // on the next collapse.
            animator = ValueAnimator.ofInt(expandedHeight, 0);
        } else {
            animator = ValueAnimator.ofInt(0, expandedHeight);
        }

        animator.addUpdateListener(new ToolHeightAnimListener(this));
        animator.addListener(new ToggleIconAnimationListener(this));
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it.
     */
    private View.OnClickListener toggleClickListener = new ToolPanelClickListener(this);

    public void setToggleListener(View.OnClickListener listener) {
        toggleListener = listener;
    }

    public void addGroup(int... ids) {
        groups.add(ids);
    }

    public void setIds(int... ids) {
        this.ids = ids;
    }
}
