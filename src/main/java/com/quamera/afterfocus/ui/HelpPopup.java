/*
 * Shows a frameless dialog that pages through help screens, each with a title, an image and one or
 * more HTML text blocks whose img tags resolve to drawables through getDrawable.
 * showHelpPopupIfNeeded takes a page set, a video resource and a preference key from m_helpTypes,
 * moves to the first page with showPage(true), then shows the dialog. Every page change inflates
 * the layout again, so button states, listeners and the checkbox visibility are reapplied each
 * time. The back, next and video buttons and touches on the root view drive navigation or
 * playback, and onDismiss stores the checkbox choice under the chosen preference key.
 */
package com.quamera.afterfocus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamera.afterfocus.R;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.ui.VideoPlayerActivity;

public class HelpPopup extends Dialog implements
        Html.ImageGetter,
        View.OnClickListener,
        View.OnTouchListener,
        DialogInterface.OnDismissListener {

    /**
     * Index into m_helpTypes passed as helpType: HELP_SMART selects entry 0 and HELP_MANUAL
     * selects entry 1.
     */
    public static final int HELP_SMART     = 0;
    public static final int HELP_MANUAL    = 1;

    // --------------------------------------------------------------------------------------------
    private static class HelpPage {

        public HelpPage(int _titleResource, int _imgResource, int[] _textResources) {

            titleResource = _titleResource;
            imgResource   = _imgResource;
            textResources = _textResources;
        }

        public int   titleResource;
        public int   imgResource;
        /**
         * Each id becomes its own TextView on the page, added in array order.
         */
        public int[] textResources;
    }

    // --------------------------------------------------------------------------------------------
    private static final HelpPage[] m_smartHelp = {
        new HelpPage(R.string.howto_smart_title,
                     R.drawable.howto_smart_1,
                     new int[] { R.string.howto_smart_1_1 }),
        new HelpPage(R.string.howto_smart_title,
                     R.drawable.howto_smart_2,
                     new int[] { R.string.howto_smart_2_1, R.string.howto_smart_2_2 }),
        new HelpPage(R.string.howto_smart_title,
                     R.drawable.howto_smart_3,
                     new int[] { R.string.howto_smart_3_1, R.string.howto_smart_3_2 }),
        new HelpPage(R.string.howto_smart_title,
                     R.drawable.howto_smart_4,
                     new int[] { R.string.howto_smart_4_1, R.string.howto_smart_4_2 }),
        new HelpPage(R.string.howto_smart_title,
                     R.drawable.howto_smart_5,
                     new int[] { R.string.howto_smart_5_1, R.string.howto_smart_5_2 }),
        new HelpPage(R.string.howto_smart_title,
                     R.drawable.howto_smart_6,
                     new int[] { R.string.howto_smart_6_1 })
    };

    private static final HelpPage[] m_manualHelp = {
        new HelpPage(R.string.howto_manual_title,
                     R.drawable.howto_manual_1,
                     new int[] { R.string.howto_manual_1_1 }),
        new HelpPage(R.string.howto_manual_title,
                     R.drawable.howto_manual_2,
                     new int[] { R.string.howto_manual_2_1 })
    };

    private static class HelpType {

        public HelpType(int keyIdx, HelpPage[] hp, int videoRes) {

            doNotShowAgainPrefKeyIdx = keyIdx;
            helpPages = hp;
            videoHelpResource = videoRes;
        }
        /**
         * Index of the Prefs boolean that gates the popup: a true value lets it show, and
         * onDismiss writes false there when the box is ticked.
         */
        public int          doNotShowAgainPrefKeyIdx;
        public HelpPage[]   helpPages;
        /**
         * A value of -1 means no video: showPage hides the video button and onClick ignores it.
         */
        public int          videoHelpResource;
    }

    // Preference key indexes controlling whether each help type is shown
    private static final HelpType[] m_helpTypes = {
        new HelpType(Prefs.SHOW_SMART_HELP, m_smartHelp, R.raw.smart),
        new HelpType(Prefs.SHOW_MANUAL_HELP, m_manualHelp, -1)
    };

    // --------------------------------------------------------------------------------------------
    private HelpPage[]  m_curHelp;
    /**
     * Zero-based index into m_curHelp that starts at -1, so the first showPage(true) lands on page
     * 0.
     */
    private int         m_curPage;
    /**
     * Set to -1 for forced popups, which keeps showPage from revealing the checkbox.
     */
    private int         m_doNotShowAgainPrefKeyIdx;
    private int         m_curVideoResource;

    private ViewGroup   m_rootView;
    /**
     * Replaced on each page build, because setContentView discards the previous container.
     */
    private ViewGroup   m_forTexts;

    // --------------------------------------------------------------------------------------------
    public static void showHelpPopupIfNeeded(Context ctx, int helpType, boolean bForce) {

        // A forced call ignores the stored preference; otherwise the popup appears only while that
        // preference reads true.
        if (bForce || Prefs.getInstance(ctx).getBooleanValue(m_helpTypes[helpType].doNotShowAgainPrefKeyIdx)) {
            HelpPopup pp = new HelpPopup(ctx);
            pp.m_curHelp = m_helpTypes[helpType].helpPages;
            pp.m_curPage = -1;
            pp.m_doNotShowAgainPrefKeyIdx = bForce ? -1 : m_helpTypes[helpType].doNotShowAgainPrefKeyIdx;
            pp.m_curVideoResource = m_helpTypes[helpType].videoHelpResource;

            // The first page is built before show, so the dialog has content when it appears.
            pp.showPage(true);
            pp.show();
        }
    }

    public static void resetAllHelpPopupsVisiblity(Context ctx) {

        Prefs prefs = Prefs.getInstance(ctx);
        // Deletes the stored values of both help keys, together with EDIT_METHOD.
        prefs.deleteKeys(Prefs.EDIT_METHOD, Prefs.SHOW_SMART_HELP, Prefs.SHOW_MANUAL_HELP);
    }

    public static Animation createToDownAnimation() {

        // Slides a view from one of its own heights above its final place down into it, with Y
        // going from -1 to 0 relative to itself, over 400 ms.
        Animation to_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  0,
                                                   Animation.RELATIVE_TO_SELF,  0,
                                                   Animation.RELATIVE_TO_SELF, -1,
                                                   Animation.RELATIVE_TO_SELF,  0);

        to_down.setDuration(400);

        return to_down;
    }

    // --------------------------------------------------------------------------------------------
    private HelpPopup(Context context) {

        super(context, R.style.frameless_dialog);

        // This must run before any content view is set, which showPage does later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog listens for its own dismissal so it can persist the checkbox.
        setOnDismissListener(this);
    }

    public void showPage(boolean bNext) {

        // Moves only when a target page exists: back needs m_curPage above 0 and next needs it
        // below the last index, and otherwise nothing changes. From the initial -1, next always
        // goes ahead when the set is not empty.
        if (!bNext ? m_curPage != 0 : m_curPage != m_curHelp.length - 1) {

            // Inflates a fresh layout, so the buttons start enabled and the views from the
            // previous page are dropped.
            setContentView(R.layout.help_popup);

            if (bNext) {
                ++m_curPage;
                if (m_doNotShowAgainPrefKeyIdx != -1) {
                    // The box appears only on the last page, which is reached only by next.
                    if (m_curPage == m_curHelp.length - 1)
                        findViewById(R.id.do_not_show_again).setVisibility(View.VISIBLE);
                }
            } else {
                --m_curPage;
            }

            // Back is disabled on the first page and next on the last, so a one-page set has both
            // disabled.
            if (m_curPage == 0)
                findViewById(R.id.back).setEnabled(false);
            if (m_curPage == m_curHelp.length - 1)
                findViewById(R.id.next).setEnabled(false);

            if (m_curVideoResource == -1)
                findViewById(R.id.video).setVisibility(View.GONE);

            m_rootView = (ViewGroup)findViewById(R.id.root_view);
            // Any touch on the root view advances a page through onTouch.
            m_rootView.setOnTouchListener(this);

            TextView title = (TextView)findViewById(R.id.title);
            title.setText(m_curHelp[m_curPage].titleResource);

            this.setImage(m_curHelp[m_curPage].imgResource);

            m_forTexts = (ViewGroup)findViewById(R.id.texts);

            for(int txt : m_curHelp[m_curPage].textResources)
                this.addTextView(txt);

            TextView page_no = (TextView)findViewById(R.id.page_no);
            // Shows a one-based position: m_curPage 2 of the six smart pages gives 3/6.
            page_no.setText(String.format("%d/%d", m_curPage + 1, m_curHelp.length));

            findViewById(R.id.back).setOnClickListener(this);
            findViewById(R.id.next).setOnClickListener(this);
            findViewById(R.id.video).setOnClickListener(this);
        }
    }

    public void setImage(int resId) {

        ImageView iv = (ImageView)this.findViewById(R.id.image);
        iv.setImageResource(resId);
    }

    public void addTextView(int resId) {

        TextView tv = new TextView(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );

        tv.setLayoutParams(lp);
        tv.setTextColor(Color.BLACK);

        // Passes this as the image getter, so img sources one and two inside the string resolve
        // through getDrawable; no tag handler is given.
        Spanned text = Html.fromHtml(getContext().getResources().getString(resId), this, null);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        tv.setText(text);
        m_forTexts.addView(tv);
    }

    // Html.ImageGetter
    @Override
    public Drawable getDrawable(String source) {

        // Only the sources one and two are known, and any other src yields a null drawable.
        int resId = -1;
        if (source.equals("one"))
            resId = R.drawable.one;
        else if (source.equals("two"))
            resId = R.drawable.two;

        Drawable drawable = null;
        if (resId != -1) {
            drawable = getContext().getResources().getDrawable(resId);
            // Bounds at the intrinsic size are needed because a drawable's default bounds are
            // empty, and the image would draw at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    // --------------------------------------------------------------------------------------------
    // View.OnClickListener

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
        case R.id.next:
        case R.id.back:
            // Both buttons share one path: next moves forward and back moves backward.
            showPage(v.getId() == R.id.next);
            break;

        case R.id.video:
            if (m_curVideoResource != -1) {
                Intent i = new Intent(getContext(), VideoPlayerActivity.class);

                // Builds an android.resource URI from the package name and the raw resource id,
                // and passes it to the player under the extra key uri.
                String uri = "android.resource://com.quamera.afterfocus/" + m_curVideoResource;
                i.putExtra("uri", uri);
                getContext().startActivity(i);
            }
            break;
        }
    }

    // --------------------------------------------------------------------------------------------
    // View.OnTouchListener

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Advances on every touch event that reaches the root view, and returns false so the event
        // is not consumed.
        showPage(true);
        return false;
    }

    // --------------------------------------------------------------------------------------------
    // DialogInterface.OnDismissListener

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Reads the checkbox from the layout currently set; when it is ticked the stored key
        // becomes false, and showHelpPopupIfNeeded then skips this help type unless forced.
        CheckBox cbDoNotShowAgain = (CheckBox)findViewById(R.id.do_not_show_again);
        if (cbDoNotShowAgain != null && cbDoNotShowAgain.isChecked())
            Prefs.getInstance(getContext()).setBooleanValue(m_doNotShowAgainPrefKeyIdx, false);
    }
}
