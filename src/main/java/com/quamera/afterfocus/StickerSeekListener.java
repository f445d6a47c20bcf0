/*
 * Binds a seek bar to the sticker amount of the filter settings and adds an underlined link below
 * it. The bar starts from the stored value passed through a_2.a with 0 and 100; each change stores
 * the new value and re-renders the preview, and the toolbar's sticker item is enabled only while
 * the value is above zero.
 */
package com.quamera.afterfocus;

import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import b.b.b.b.a_2;
import com.quamera.afterfocus.ui.SeekBarCallback;

class StickerSeekListener implements SeekBarCallback {

	final EffectActivity activity;
	StickerSeekListener(EffectActivity activity) {
		this.activity = activity;
	}
	@Override
	public int bindSeekBar(View view, SeekBar seekBar) {
		TextView textview = (TextView) view.findViewById(R.id.additional_text);
		textview.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		textview.setVisibility(View.VISIBLE);
        textview.setText(R.string.want_more_sticker_effect);
        // The link's click handler gets this listener as its owner.
        textview.setOnClickListener(new StickerMoreClickListener(this));
		seekBar.setProgress(a_2.a((float) activity.appData.filterSettings.sticker, 0.0F, 100.0F));
		return activity.appData.filterSettings.sticker;
	}
	@Override
	public void updateVisibility() {
		activity.filter2Toolbar.setItemEnabled(R.id.sticker, activity.appData.filterSettings.sticker > 0);
		
	}
	@Override
	public void onValueChanged(int sticker) {
		activity.appData.filterSettings.sticker = (int) a_2.a(sticker, 0.0F, 100.0F);
		// Only renderPreview runs here, where the secondary strength listener calls applyEffects.
		activity.renderPreview();
	}
	@Override
	public void onTrackingStopped(int value) {
	}
}
