/*
 * Draws a toolbar row in one of three styles chosen by the XML attribute type: a tiled bitmap
 * background, or a sub toolbar background with an arrow at the top or the bottom. createFromXml
 * inflates a sub toolbar into a FrameLayout and records where its arrow should point, based on the
 * calling button's position, and onDraw uses that value. setRadio and setToggles register button
 * ids that selectButton then updates.
 */
package com.quamera.afterfocus.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quamera.afterfocus.R;

public class Toolbar extends LinearLayout {

    // --------------------------------------------------------------------------------------------
    public static enum ToolbarType {
        Normal,
        TopSub,
        BottomSub
    };

    public class ToolbarSeparator {

        int     buttonId;
        int     inset;
        boolean isRight;
    }

    // --------------------------------------------------------------------------------------------
    private Bitmap      m_bg;
    private Drawable    m_bgDrawable;
    private int[]       m_radios;
    private int[]       m_toggles;
    private ToolbarType m_type;
    /**
     * Arrow X offset relative to the Toolbar that holds the caller; only createFromXml sets it, so
     * it is 0 otherwise.
     */
    private int         m_arrowXPos;

    private Paint       m_paint = new Paint();

    // --------------------------------------------------------------------------------------------
    public          Toolbar(Context ctx, AttributeSet attr) {

        super(ctx, attr);

        // Reads the attribute with no namespace; a missing attribute set or a missing value both
        // mean normal.
        String type = attr != null ? attr.getAttributeValue(null, "type") : null;

        setWillNotDraw(false);

        if (type == null || type.equals("normal")) {
            m_type = ToolbarType.Normal;
            m_bg = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_bg);

            m_paint.setAntiAlias(true);
            m_paint.setDither(true);
            m_paint.setFilterBitmap(true);
        } else {
            m_bgDrawable = ctx.getResources().getDrawable(R.drawable.subtoolbar_bg);
            // Any value other than normal or top_sub gives BottomSub.
            if (type.equals("top_sub"))
                m_type = ToolbarType.TopSub;
            else
                m_type = ToolbarType.BottomSub;
        }
    }

    public Toolbar(Context context) {

        this(context, null);
    }

    // --------------------------------------------------------------------------------------------
    public static Toolbar createFromXml(
        Activity act, FrameLayout parent, View caller, int layout, boolean bUpOrDown
    ) {
        Toolbar tb = (Toolbar)act.getLayoutInflater().inflate(
            layout,
            parent,
            false
        );

        // The toolbar is added before the position walk, which reads only the caller and its
        // ancestors.
        parent.addView(tb);

        int caller_screen_x = 0;
        View v = caller;
        // Sums getLeft up the parent chain until the parent is a Toolbar, so the caller must sit
        // inside a Toolbar because nothing else stops the loop. Example: a caller at left 40, in a
        // row at left 10, with width 50, gives 50 + 25 - 9 = 66.
        while(true) {
            caller_screen_x += v.getLeft();
            v = (View)v.getParent();
            if (v instanceof Toolbar)
                break;
        }
        tb.m_arrowXPos = caller_screen_x + caller.getWidth() / 2 - 9;

        return tb;
    }

    // --------------------------------------------------------------------------------------------
    public void     setRadio(int ...ids) {
        m_radios = ids;
    }

    public void     setToggles(int ...ids) {
        m_toggles = ids;
    }

    public void     selectButton(int id) {

        if (m_radios != null) {
            for(int rid : m_radios) {
                View v = findViewById(rid);
                // Only the matching radio is selected and highlighted and the rest are cleared, so
                // any id not in the list, a toggle id included, clears every radio.
                v.setSelected(rid == id);
                v.setBackgroundResource(rid == id ? R.drawable.selected_btn_bg_x : 0);
            }
        }

        if (m_toggles != null) {
            for(int tid : m_toggles) {
                View v = findViewById(id);
                // Only a listed toggle id flips its own state and highlight, and the loop stops at
                // the first match.
                if (tid == id) {
                    v.setSelected(!v.isSelected());
                    v.setBackgroundResource(v.isSelected() ? R.drawable.selected_btn_bg_x : 0);
                    break;
                }
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public void    onDraw(Canvas c) {

        int tw = this.getWidth();
        int th = this.getHeight();

        if (m_type == ToolbarType.Normal) {
            int w = m_bg.getWidth();
            int h = m_bg.getHeight();

            // Tiles the bitmap from left to right, each tile stretched to the full height; with a
            // width of 320 and a tile of 100, tiles start at 0, 100, 200 and 300, and the last one
            // runs past the edge.
            for(int i = 0 ; i < tw ; i += w)
                c.drawBitmap(m_bg, new Rect(0, 0, w, h), new Rect(i, 0, i + w, th), m_paint);
        } else if (m_type == ToolbarType.TopSub) {
            Drawable arrow = getContext().getResources().getDrawable(R.drawable.sub_toolbar_top_arrow);

            // Subtracting this view's left converts the stored arrow X into local coordinates.
            int from_x    = getLeft();
            int arrow_h   = arrow.getIntrinsicHeight();

            // The background starts one pixel above the arrow's height, and the arrow reaches one
            // pixel below it, so the two overlap with no gap.
            m_bgDrawable.setBounds(0, arrow_h - 1, tw, th);
            m_bgDrawable.draw(c);

            arrow.setBounds(m_arrowXPos - from_x, 0,
                            m_arrowXPos - from_x + arrow.getIntrinsicWidth(), arrow_h + 1);
            arrow.draw(c);
        } else {
            Drawable arrow = getContext().getResources().getDrawable(R.drawable.sub_toolbar_bottom_arrow);

            int from_x  = getLeft();
            int arrow_h = arrow.getIntrinsicHeight();

            // Mirrors the top case: the background ends at th - arrow_h + 1 and the arrow starts
            // at th - arrow_h - 2, so they overlap by three pixels.
            m_bgDrawable.setBounds(0, 0, tw, th - arrow_h + 1);
            m_bgDrawable.draw(c);

            arrow.setBounds(m_arrowXPos - from_x, th - arrow_h - 2,
                            m_arrowXPos - from_x + arrow.getIntrinsicWidth(), th);
            arrow.draw(c);
        }
    }
}
