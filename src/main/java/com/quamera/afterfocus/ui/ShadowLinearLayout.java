/*
 * Lays out its children like a LinearLayout, then paints a top shadow and a bottom shadow across
 * its full width over them.
 */
package com.quamera.afterfocus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quamera.afterfocus.R;

public class ShadowLinearLayout extends LinearLayout {

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the framework call draw for this layout, which it may skip for layouts that draw
        // nothing themselves.
        setWillNotDraw(false);
    }

    public void draw(Canvas canvas) {

        super.draw(canvas);

        Drawable d = getContext().getResources().getDrawable(R.drawable.toolbar_top_shadow);

        d.setBounds(0, 0, canvas.getWidth(), d.getIntrinsicHeight());
        d.draw(canvas);

        d = getContext().getResources().getDrawable(R.drawable.toolbar_bottom_shadow);
        d.setBounds(0, getMeasuredHeight() - d.getIntrinsicHeight(), canvas.getWidth(), getMeasuredHeight());
        d.draw(canvas);
    }
}
