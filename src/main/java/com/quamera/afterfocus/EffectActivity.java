/*
 * Shows the shared image from AppData with a depth-based blur and optional filters, lets the user
 * change the blur type, strength, aperture shape, filters and extras, and lets them save or share
 * the result. Changes that alter the blur go through applyEffectAsync: a background task rebuilds
 * the depth map and blur result, then applyEffect_post runs on the UI thread. Filter, vignette and
 * sticker changes reuse the cached blur result and rerun only applyEffect_post. Sub-toolbars are
 * swapped into one frame by SubToolbarMgr, and onClick offers each click to the sub-toolbar
 * handlers before its own switch.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.ads.AdView;
import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.data.Effector;
import com.quamera.afterfocus.data.Prefs;
import com.quamera.afterfocus.ui.SubToolbarMgr;
import com.quamera.afterfocus.ui.Toolbar;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.ui.MessageBox;
import com.quamera.ui.SpinnerDialog;
import com.quamera.util.AdUtil;
import com.quamera.util.ViewUtil;

public class EffectActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Shared singleton holding the source image, its depth map and every effect setting; the
	 * handlers below change its fields and then trigger a redraw.
	 */
	private AppData			m_appData;
	private ShareHelper		m_shareHelper;

	private SubToolbarMgr	m_subToolbarMgr = new SubToolbarMgr();
	private FrameLayout		m_forSubToolbar;

	private CanvasView		m_canvas;
	private Matrix			m_canvasMatrix = new Matrix();
	/**
	 * Display bitmap the canvas shows, sized once to the image; applyEffect_post overwrites its
	 * pixels on each pass.
	 */
	private Bitmap			m_bmp;

	/**
	 * Working copy of the AppData depth map with the depth settings applied, rebuilt on each
	 * background pass.
	 */
	private Mat				m_matDepthMap;
	/**
	 * Blur result owned by this activity; it stays null until the first background pass finishes,
	 * and each pass disposes the old one before replacing it.
	 */
	private Mat				m_matLensBlur;
	/**
	 * Blur result plus filter and ambient effect, so the filters never touch the cached blur
	 * result.
	 */
	private Mat				m_matAfterEffect;

	private ViewGroup		m_rootLayout;
	private Toolbar			m_topToolbar;
	private Toolbar			m_bottomToolbar;
	private AdView			m_adView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_appData = AppData.getInstance();
		m_shareHelper = new ShareHelper(this, m_appData);

		// These values are reset each time the screen opens, so settings from an earlier visit do
		// not carry over into the first pass.
		m_appData.focusedDepth = 255;
		m_appData.smoothDepthMap = true;

		m_matDepthMap = new Mat();
		m_matAfterEffect = new Mat();

		m_bmp = Bitmap.createBitmap(m_appData.getWidth(), m_appData.getHeight(), Bitmap.Config.ARGB_8888);

		// Select a layout
		setContentView(R.layout.effect);

		// Setup canvas
		m_canvas = (CanvasView)findViewById(R.id.canvas);
		m_canvas.setImageBitmap(m_bmp);

		m_rootLayout = (ViewGroup)findViewById(R.id.root_view);
		m_topToolbar = (Toolbar)findViewById(R.id.top_toolbar);
		m_bottomToolbar = (Toolbar)findViewById(R.id.bottom_toolbar);
		m_bottomToolbar.setToggles(R.id.fading_bg);
		if (m_appData.fadingBackground)
			m_bottomToolbar.selectButton(R.id.fading_bg);

		m_forSubToolbar = (FrameLayout)findViewById(R.id.frame);
		ViewUtil.setOnClickListenerToButton(m_rootLayout, this);

		// Setup AdView
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.ad_container);
		if (Prefs.market == Prefs.Market.AndroidMarket && Prefs.price == Prefs.Price.Free) {
			m_adView = AdUtil.setupAdMob(this, adContainer);
		}

		// The canvas stays blank until this first pass finishes, because applyEffect_post fills
		// m_bmp.
		applyEffectAsync();
	}


	@Override
	public void onDestroy()
	{
		// An effect pass may still run in the background. Tasks run one at a time, so the Mats are
		// released by a task queued after it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				m_matDepthMap.dispose();
				if (m_matLensBlur != null)
					m_matLensBlur.dispose();
				m_matAfterEffect.dispose();
				return null;
			}
		}
		.execute();

		if (m_adView != null) {
			AdUtil.releaseAdMob(m_adView);
			m_adView = null;
		}

		super.onDestroy();
	}


	@Override
	public void onClick(View view)
	{
		int viewId = view.getId();

		// Each sub-toolbar handler returns true only when it consumed the id, so the switch below
		// sees only main toolbar buttons.
		if (onClickBlurToolbar(viewId) ||
			onClickApertureToolbar(viewId) ||
			onClickFilterToolbar(viewId) ||
			onClickFilter2Toolbar(viewId) ||
			onClickShareToolbar(viewId))
			return;

		switch (viewId)
		{
		case R.id.back:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.home:
			MessageBox.show(this, R.string.home, R.string.go_home, MessageBox.Option.YesNo, new MessageBox.MessageBoxListener() {
				@Override
				public void onMessageBoxClosed(int action) {
					if (action == MessageBox.MB_YES) {
						setResult(EditActivity.RESULT_OK_FINISH_ALSO);
						finish();
					}
				}
			});
			break;

		case R.id.save:
			MessageBox.show(this, -1, R.string.do_you_want_save, MessageBox.Option.YesNo, new MessageBox.MessageBoxListener() {
				@Override
				public void onMessageBoxClosed(int action) {
					if (action == MessageBox.MB_YES) {
						m_shareHelper.saveToFile();
					}
				}
			});
			break;

		case R.id.share:
			m_subToolbarMgr.showOrHideSubToolbar(this, m_topToolbar, m_forSubToolbar, viewId, R.layout.toolbar_share, true, this);
			break;

		case R.id.settings:
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			break;

		case R.id.blur:
			// Setup runs only when a toolbar comes back; a null return is skipped.
			Toolbar blurToolbar = m_subToolbarMgr.showOrHideSubToolbar(this, m_bottomToolbar, m_forSubToolbar, viewId, R.layout.toolbar_blur, true, this);
			if (blurToolbar != null)
				setupBlurToolbar(blurToolbar);
			break;

		case R.id.aperture:
			Toolbar apertureToolbar = m_subToolbarMgr.showOrHideSubToolbar(this, m_bottomToolbar, m_forSubToolbar, viewId, R.layout.toolbar_aperture, true, this);
			if (apertureToolbar != null)
				setupApertureToolbar(apertureToolbar);
			break;

		case R.id.fading_bg:
			// Fading background changes the depth map, so any open sub-toolbar is closed and the
			// full background pass runs again.
			m_subToolbarMgr.removeSubToolbar();
			m_bottomToolbar.selectButton(viewId);
			m_appData.fadingBackground = !m_appData.fadingBackground;
			applyEffectAsync();
			break;

		case R.id.filter:
			Toolbar filterToolbar = m_subToolbarMgr.showOrHideSubToolbar(this, m_bottomToolbar, m_forSubToolbar, viewId, R.layout.toolbar_filter, true, this);
			if (filterToolbar != null)
				setupFilterToolbar(filterToolbar);
			break;

		case R.id.filter_2:
			Toolbar filter2Toolbar = m_subToolbarMgr.showOrHideSubToolbar(this, m_bottomToolbar, m_forSubToolbar, viewId, R.layout.toolbar_filter_2, true, this);
			if (filter2Toolbar != null)
				setupFilter2Toolbar(filter2Toolbar);
			break;
		}
	}


	@Override
	public void onBackPressed()
	{
		if (m_subToolbarMgr.getCurSubToolbar() != null)
			m_subToolbarMgr.removeSubToolbar();
		else
			super.onBackPressed();
	}


	/**
	 * Builds one 100x100 preview per filter button from a downscaled copy of the image. For a
	 * 640x480 image the height becomes 100 and the width 640*100/480 = 133.33, so the depth map is
	 * resized to 133x100.
	 */
	private void createFilterThumbnail(Toolbar toolbar)
	{
		// Load image
		int img_width = m_appData.getWidth();
		int img_height = m_appData.getHeight();
		Mat img = new Mat(img_height, img_width, 24, m_appData.getImageBuf());

		// Resize image
		float new_width;
		float new_height;
		if (m_appData.getWidth() > m_appData.getHeight()) {
			new_height = 100;
			new_width = img_width * new_height / img_height;
		}
		else {
			new_width = 100;
			new_height = img_height * new_width / img_width;
		}
		Mat imgRS = new Mat();
		OpenCV.resize(img.nativePtr, imgRS.nativePtr, (int)new_width, (int)new_height, 0, 0, 1);
		img.dispose();

		// Resize depth map
		Mat matDepthMap = new Mat();
		OpenCV.resize(m_appData.getDepthMap().nativePtr, matDepthMap.nativePtr, imgRS.cols(), imgRS.rows(), 0, 0, 1);

		// Only the color mask preview reads this depth map, so the gradient matters only for that
		// button.
		if (m_appData.fadingBackground)
			Effector.fillGradientDepth(matDepthMap.nativePtr, 0.5f, 1.0f);

		// Apply ambient effect
		m_appData.applyAmbientEffect(imgRS);

		// Create thumbnail
		int thumbnail_size = 100;
		// Thumbnails are scaled to 62% of the toolbar height; an 80-pixel toolbar gives int(49.6)
		// = 49.
		int buttonImgSize = (int)(toolbar.getLayoutParams().height * 0.62);
		ViewGroup buttonGrp = (ViewGroup)toolbar.findViewById(R.id.button_group);
		for (int i = 0; i < buttonGrp.getChildCount(); i++)
		{
			// Apply effect
			Button btn = (Button)buttonGrp.getChildAt(i);
			int btn_id = btn.getId();
			// Each button filters its own copy; the no_effect button matches no branch and shows
			// the unfiltered image.
			Mat img2 = new Mat();
			imgRS.copyTo(img2);

			if (btn_id == R.id.color_mask) {
				Effector.colorMask(img2.nativePtr, matDepthMap.nativePtr, m_appData.focusedDepth);
			}
			else if (btn_id == R.id.gray1) {
				Effector.grayScale1(img2.nativePtr);
			}
			else if (btn_id == R.id.gray2) {
				Effector.grayScale2(img2.nativePtr);
			}
			else if (btn_id == R.id.sepia1) {
				Effector.sepia1(img2.nativePtr);
			}
			else if (btn_id == R.id.sepia2) {
				Effector.sepia2(img2.nativePtr);
			}
			else if (btn_id == R.id.xprocess1) {
				Effector.crossProcess1(img2.nativePtr);
			}
			else if (btn_id == R.id.xprocess2) {
				Effector.crossProcess2(img2.nativePtr);
			}
			else if (btn_id == R.id.vintage) {
				Effector.vintage(img2.nativePtr);
			}
			else if (btn_id == R.id.antique) {
				Effector.antique(img2.nativePtr);
			}

			// Center crop
			int left, top;
			// Centre crop along the longer side. For the 133.33x100 case, left = int(16.67) = 16,
			// so the square spans x 16..116 and y 0..100.
			if (new_width > new_height) {
				left = (int)((new_width - thumbnail_size) / 2);
				top = 0;
			}
			else {
				left = 0;
				top = (int)((new_height - thumbnail_size) / 2);
			}
			Rect rect = new Rect(left, top, left + thumbnail_size, top + thumbnail_size);
			Mat matROI = new Mat(img2, rect);

			Mat matCropped = new Mat();
			matROI.copyTo(matCropped);
			matROI.dispose();

			// Set to button
			Bitmap bmp = Bitmap.createBitmap(thumbnail_size, thumbnail_size, Bitmap.Config.ARGB_8888);
			// The bitmap is 100x100 ARGB_8888, so the cropped Mat must hold at least 100*100*4
			// bytes or copyPixelsFromBuffer throws.
			bmp.copyPixelsFromBuffer(matCropped.toByteBuffer());

			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, buttonImgSize, buttonImgSize, true);
			bmp.recycle();

			BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), thumbBmp);
			btn.setCompoundDrawablesWithIntrinsicBounds(null, bmpDrawable, null, null);

			matCropped.dispose();
			img2.dispose();
		}

		imgRS.dispose();
		matDepthMap.dispose();
	}


	private void setupBlurToolbar(Toolbar toolbar)
	{
		ViewUtil.setOnClickListenerToButton(toolbar, this);

		// Views are looked up through the activity, so the sub-toolbar must already be attached.
		SeekBar seekBar = (SeekBar)findViewById(R.id.blur_seekbar);
		// Inverse of onStopTrackingTouch: ratio 0.001..0.020 maps to progress 0..100, so 0.0105
		// gives (0.0095*100)/0.019 = 50.
		seekBar.setProgress((int)((m_appData.blurKernelSizeRatio - 0.001f) * 100 / 0.019f));
		seekBar.setOnSeekBarChangeListener(this);

		int checkBoxId;
		// Any blur effect other than LensBlur checks the motion box.
		if (m_appData.blurEffect == AppData.EffectId.LensBlur)
			checkBoxId = R.id.lens_blur;
		else
			checkBoxId = R.id.motion_blur;
		((CheckBox)findViewById(checkBoxId)).setChecked(true);
	}


	private void setupApertureToolbar(Toolbar toolbar)
	{
		ViewUtil.setOnClickListenerToButton(toolbar, this);
		toolbar.setRadio(m_aperture_view_ids);
		// Looks up the current side count in the parallel arrays; if nothing matches, no button is
		// selected.
		for (int i = 0; i < m_aperture_view_ids.length; i++) {
			if (m_aperture_sides[i] == m_appData.apertureNumSides) {
				toolbar.selectButton(m_aperture_view_ids[i]);
				break;
			}
		}
	}


	private void setupFilterToolbar(Toolbar toolbar)
	{
		// Thumbnails are built on the UI thread before the radio selection, so opening this
		// toolbar blocks until all previews are made.
		createFilterThumbnail(toolbar);

		toolbar.setRadio(m_effect_view_ids);
		for (int i = 0; i < m_effect_view_ids.length; i++) {
			if (m_effect_ids[i] == m_appData.afterEffect) {
				toolbar.selectButton(m_effect_view_ids[i]);
				break;
			}
		}
	}


	private void setupFilter2Toolbar(Toolbar toolbar)
	{
		toolbar.setToggles(R.id.vignette, R.id.bokeh, R.id.sticker, R.id.sharpen);
		if (m_appData.ambientEffect == AppData.EffectId.Vignette)
			toolbar.selectButton(R.id.vignette);
		if (m_appData.emphasizeBokeh)
			toolbar.selectButton(R.id.bokeh);
		if (m_appData.cutoutEffect)
			toolbar.selectButton(R.id.sticker);
		if (m_appData.sharpen)
			toolbar.selectButton(R.id.sharpen);
	}


	private boolean onClickBlurToolbar(int viewId)
	{
		// Lookups may return null while the blur toolbar is hidden, but they are used only when
		// the id matched, which needs that toolbar shown.
		CheckBox cbLens = (CheckBox)findViewById(R.id.lens_blur);
		CheckBox cbMotion = (CheckBox)findViewById(R.id.motion_blur);

		switch (viewId)
		{
		// The two check boxes work as an exclusive pair, and a blur type change needs the full
		// background pass.
		case R.id.lens_blur:
			cbLens.setChecked(true);
			cbMotion.setChecked(false);
			m_appData.blurEffect = AppData.EffectId.LensBlur;
			applyEffectAsync();
			return true;
		case R.id.motion_blur:
			cbMotion.setChecked(true);
			cbLens.setChecked(false);
			m_appData.blurEffect = AppData.EffectId.MotionBlur;
			applyEffectAsync();
			return true;
		}
		return false;
	}


	private boolean onClickApertureToolbar(int viewId)
	{
		for (int i = 0; i < m_aperture_view_ids.length; i++) {
			if (viewId == m_aperture_view_ids[i]) {
				// Aperture ids exist only inside the open aperture toolbar, so getCurSubToolbar is
				// not null here. The choice closes the toolbar and re-blurs.
				m_subToolbarMgr.getCurSubToolbar().selectButton(viewId);
				m_appData.apertureNumSides = m_aperture_sides[i];
				m_subToolbarMgr.removeSubToolbar();
				applyEffectAsync();
				return true;
			}
		}
		return false;
	}


	private boolean onClickFilterToolbar(int viewId)
	{
		for (int i = 0; i < m_effect_view_ids.length; i++) {
			if (viewId == m_effect_view_ids[i]) {
				m_subToolbarMgr.getCurSubToolbar().selectButton(viewId);
				m_appData.afterEffect = m_effect_ids[i];
				// A filter is applied on top of the cached blur result, so only the UI-thread post
				// step runs, with no spinner.
				applyEffect_post();
				return true;
			}
		}
		return false;
	}


	private boolean onClickFilter2Toolbar(int viewId)
	{
		switch (viewId)
		{
		case R.id.vignette:
			m_subToolbarMgr.getCurSubToolbar().selectButton(viewId);
			// Any ambient effect other than None is switched back to None.
			if (m_appData.ambientEffect == AppData.EffectId.None)
				m_appData.ambientEffect = AppData.EffectId.Vignette;
			else
				m_appData.ambientEffect = AppData.EffectId.None;
			// Vignette and sticker redo only the post step, while bokeh and sharpen rerun the
			// background pass.
			applyEffect_post();
			return true;
		case R.id.bokeh:
			m_subToolbarMgr.getCurSubToolbar().selectButton(viewId);
			m_appData.emphasizeBokeh = !m_appData.emphasizeBokeh;
			applyEffectAsync();
			return true;
		case R.id.sticker:
			m_subToolbarMgr.getCurSubToolbar().selectButton(viewId);
			m_appData.cutoutEffect = !m_appData.cutoutEffect;
			applyEffect_post();
			return true;
		case R.id.sharpen:
			m_subToolbarMgr.getCurSubToolbar().selectButton(viewId);
			m_appData.sharpen = !m_appData.sharpen;
			applyEffectAsync();
			return true;
		}
		return false;
	}


	private boolean onClickShareToolbar(int viewId)
	{
		switch (viewId)
		{
		case R.id.email:
			m_shareHelper.export();
			return true;

		case R.id.facebook:
			m_shareHelper.share(WebShareActivity.SITE_FACEBOOK, "Facebook");
			return true;

		case R.id.twitter:
			m_shareHelper.share(WebShareActivity.SITE_TWITTER, "Twitter");
			return true;

		case R.id.flickr:
			m_shareHelper.share(WebShareActivity.SITE_FLICKR, "Flickr");
			return true;

		case R.id.picasa:
			m_shareHelper.share(WebShareActivity.SITE_PICASA, "Picasa");
			return true;
		}

		return false;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Runs only on release, so dragging does not queue passes. Progress 50 gives 0.5*0.019 +
		// 0.001 = 0.0105, and progress 0..100 covers 0.001..0.020.
		float ratio = (float)seekBar.getProgress() / 100 * 0.019f + 0.001f;
		m_appData.blurKernelSizeRatio = ratio;
		applyEffectAsync();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}


	private void applyEffectAsync()
	{
		// Clicks during a pass queue further passes, which run one after another; each pass shows
		// its own spinner.
		new AsyncTask<Void, Void, Void>() {
			private SpinnerDialog m_progressDlg;

			@Override
			protected void onPreExecute() {
				m_progressDlg = SpinnerDialog.show(EffectActivity.this);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread and writes m_matDepthMap and m_matLensBlur, which
				// applyEffect_post reads only after this finishes.
				applyEffect_main();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A destroyed screen is releasing its Mats, and its dialog's window is gone.
				if (isDestroyed())
					return;
				applyEffect_post();
				m_progressDlg.dismiss();
			}
		}
		.execute();
	}


	private void applyEffect_main()
	{
		// Copying keeps the depth settings from changing the shared map in AppData.
		m_appData.getDepthMap().copyTo(m_matDepthMap);
		m_appData.applyDepthMapSettings(m_matDepthMap);

		// The previous result is disposed before it is replaced; no other reference is kept.
		if (m_matLensBlur != null)
			m_matLensBlur.dispose();
		m_matLensBlur = m_appData.applyBlurEffect(m_matDepthMap, m_appData.focusedDepth, m_appData.getWidth(), m_appData.getHeight(), false, null);
	}


	/**
	 * Needs m_matLensBlur from at least one finished background pass; it then layers the after
	 * effect and the ambient effect and shows the result.
	 */
	private void applyEffect_post()
	{
		// Apply after effect
		m_matLensBlur.copyTo(m_matAfterEffect);
		m_appData.applyAfterEffect(m_matAfterEffect, m_matDepthMap);

		// Apply ambient effect
		m_appData.applyAmbientEffect(m_matAfterEffect);

		// The Mat must match m_bmp in size and hold 4 bytes per pixel for the copy to fill the
		// bitmap.
		m_bmp.copyPixelsFromBuffer(m_matAfterEffect.toByteBuffer());

		// The bitmap was changed in place, so the canvas has to be told to redraw.
		m_canvas.invalidate();
	}


	/**
	 * Parallel to m_effect_ids: index i of each array describes the same filter, so both must keep
	 * the same length and order.
	 */
	private static final int[] m_effect_view_ids = {
		R.id.no_effect, R.id.color_mask, R.id.gray1, R.id.gray2, R.id.sepia1, R.id.sepia2,
		R.id.xprocess1, R.id.xprocess2, R.id.vintage, R.id.antique
	};

	private static final AppData.EffectId[] m_effect_ids = {
		AppData.EffectId.None, AppData.EffectId.ColorMask, AppData.EffectId.GrayScale1, AppData.EffectId.GrayScale2, AppData.EffectId.Sepia1, AppData.EffectId.Sepia2,
		AppData.EffectId.CrossProcess1, AppData.EffectId.CrossProcess2, AppData.EffectId.Vintage, AppData.EffectId.Antique
	};

	/**
	 * Parallel to m_aperture_sides by index, used both to mark the current aperture and to map a
	 * click to its side count.
	 */
	private static final int[] m_aperture_view_ids = {
		R.id.aperture_4, R.id.aperture_5, R.id.aperture_6, R.id.aperture_8, R.id.aperture_circle
	};

	// 0 stands for the circular aperture
	private static int[] m_aperture_sides = {
		4, 5, 6, 8, 0
	};
}
