/*
 * Runs the cut-out screen where the user marks which part of the loaded image to keep. initViews
 * builds the controls, creates a native selector over AppData's image and renders its state into
 * workBitmap, which both the zoomable image view and the magnifier display. Strokes are handled by
 * a CutTouchListener that receives this controller, while paintValue, brushSize and fgPaint hold
 * the current tool settings. Toolbar clicks and menu items change those settings, the display
 * style or the selection, and Next hands the selection to AppData before opening EffectActivity.
 * initViews must run before any method that uses selectorPtr or workBitmap, and release deletes
 * the native selector.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.widget.ImageViewCompat;

import com.quamera.afterfocus.data.AppData;
import com.quamera.afterfocus.ui.HelpPopup;
import com.quamera.afterfocus.ui.LupeView;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.ui.MessageBox;
import com.quamera.ui.ModeView;
import com.quamera.ui.ScrollImageView;
import com.quamera.ui.TouchListener;

public class CutToolController extends ModeView implements View.OnClickListener {

	// UI
	ScrollImageView imageView;
	LupeView lupeView;
	private CollapsiblePanel leftMenu;

	
	// DATA
	Matrix displayMatrix = new Matrix();
	Matrix inverseMatrix = new Matrix();
	Bitmap sourceBitmap, workBitmap;
	/**
	 * Shared by the show_lupe toolbar button and the show_lupe menu item; both flip it.
	 */
	boolean lupeVisible = false;
	private SelectionStyle viewMode = SelectionStyle.Classic;
	private int selectionColor = Color.BLUE;
	private TouchListener touchListener;
	private AppData appData;
	private AnalysisMode editMode;
	
	// Pixel Value
	int brushSize;
	/**
	 * Value painted by the current tool: 255 for fg and fg_paint, 128 for mid, 0 for bg and -1 for
	 * the eraser.
	 */
	int paintValue;	
	/**
	 * True only while the fg_paint tool is chosen; every other paint tool clears it.
	 */
	boolean fgPaint;
	
	// Native data
	long selectorPtr;
	
	/**
	 * Only stores settings; views, bitmaps and the native selector are created later in initViews.
	 */
	public CutToolController(Activity activity, AnalysisMode editMode) {
		super( activity );
		
		touchListener = new CutTouchListener(this);
		this.appData = AppData.getInstance();
		this.editMode = editMode;
		this.fgPaint = false;
	}

	public void initViews() {
		setContentLayout( R.layout.cut_tool );
		
		final ColorStateList colorList = activity.getResources().getColorStateList( R.color.cut_tool_btn_fg );
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.fg ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.mid ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.bg ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.fg_paint ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.eraser ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.show_lupe ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.show_selection_only ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.brush_size_1 ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.brush_size_2 ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.brush_size_3 ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.brush_size_4 ), colorList);
		ImageViewCompat.setImageTintList((ImageButton) findView( R.id.help ), colorList);

		{
			// Smart mode hides the brush size group and manual mode hides fg_paint and eraser, so
			// each mode shows only its own tools.
			if( editMode == AnalysisMode.Smart ) { // If smart mode
				findView( R.id.brush_size ).setVisibility( View.GONE );
			}
			
			if( editMode == AnalysisMode.Manual ) { // If manual mode
				findView( R.id.fg_paint ).setVisibility( View.GONE );
				findView( R.id.eraser ).setVisibility( View.GONE );
			}
		}
		
		this.sourceBitmap = this.appData.getImage();
		int width = this.sourceBitmap.getWidth();
		int height = this.sourceBitmap.getHeight();
		
		// The selector is created from the source image, its pixel size and the mode flag before
		// workBitmap exists; Selector_init then binds it to workBitmap, which has the same size as
		// the source.
		selectorPtr = SelectorIF.Selector_create( this.sourceBitmap, width, height, ( editMode == AnalysisMode.Smart ), appData.selectorOption, false );
		this.workBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		this.lupeView = (LupeView) findView( R.id.lupe );
		this.lupeView.setImageBitmap( workBitmap );
		
		SelectorIF.Selector_init( selectorPtr, workBitmap );
		
		this.imageView = (ScrollImageView) findView( R.id.img );
		this.imageView.setImageBitmap( workBitmap );
		
		{
			this.imageView.setOnUserTouchListener( touchListener );
			
			View menuNode = findView( R.id.left_menu );
			leftMenu = new CollapsiblePanel( menuNode, R.id.expand_left_menu, R.id.left_menu_content );
			leftMenu.addGroup( R.id.fg, R.id.mid, R.id.bg, R.id.fg_paint, R.id.eraser );
			leftMenu.setIds( R.id.show_lupe, R.id.show_selection_only );
			leftMenu.addGroup( R.id.brush_size_1, R.id.brush_size_2, R.id.brush_size_3, R.id.brush_size_4 );
			
			leftMenu.setToggleListener( this );
			
			// The default brush is 10 in Smart mode and 30 otherwise; 30 is the second entry of
			// BRUSH_SIZES, which is why brush_size_2 starts selected below.
			brushSize = ( editMode == AnalysisMode.Smart ) ? 10 : 30; 
			paintValue = 255;
			
			menuNode.findViewById( R.id.fg ).setSelected( true );
			menuNode.findViewById( R.id.show_lupe ).setSelected( lupeVisible );
			menuNode.findViewById( R.id.brush_size_2 ).setSelected( true );
		}
		
		selectionColor = Color.BLUE;
		SelectorIF.Selector_setSelectionColor( selectorPtr, selectionColor );
		
		// Renders the whole bitmap once, from (0,0) to its full width and height, before the first
		// draw.
		SelectorIF.Selector_invalidateWorkImage( selectorPtr, workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight() );
		
		this.imageView.invalidate();
		
		// This depends on AppData.smartMode rather than editMode; a null stored selection is
		// passed as pointer 0.
		if( ! appData.smartMode ) {
			final long selectionPtr = ( appData.getSelection() != null ) ? 
					appData.getSelection().nativePtr : 0;
			SelectorIF.Selector_setInitialSelection(this.selectorPtr, selectionPtr, workBitmap);
		}
		
		ZoomPanHelpDialog.showIfNeeded( activity, false );
	}
	
	@Override
	public void onClick(View view) {
		// Stays -1 unless a case breaks out of the switch, and every path that leaves it unset
		// returns early, so brushSize is never set to -1.
		int nextBrushSize = -1;
		
		switch( view.getId() ) {
		case R.id.fg:
			paintValue = 255;
			fgPaint = false;
			
			// Only Smart mode resets the brush together with the tool (10 for fg, mid and bg, 15
			// for fg_paint, 50 for the eraser); other modes return here and keep the current brush
			// size.
			if( editMode == AnalysisMode.Smart ) {
				nextBrushSize = 10;
			}
			else return;
			break;
		case R.id.mid:
			paintValue = 128;
			fgPaint = false;
			
			if( editMode == AnalysisMode.Smart ) {
				nextBrushSize = 10;
			}
			else return;
			break;
		case R.id.bg:
			paintValue = 0;
			fgPaint = false;
			
			if( editMode == AnalysisMode.Smart ) {
				nextBrushSize = 10;
			}
			else return;
			break;
		case R.id.fg_paint:
			paintValue = 255;
			fgPaint = true;
			
			if( editMode == AnalysisMode.Smart ) {
				nextBrushSize = 15;
			}
			else return;
			break;
		case R.id.eraser:
			paintValue = -1;
			fgPaint = false;
			
			if( editMode == AnalysisMode.Smart ) {
				nextBrushSize = 50;
			}
			else return;
			break;
		case R.id.show_lupe:
			lupeVisible = !lupeVisible;
			return;
		case R.id.show_selection_only:
			// Toggles between the two styles; setViewMode also redraws the image.
			if( viewMode == SelectionStyle.Classic ) {
				setViewMode( SelectionStyle.SelectionOnly );
			}
			else {
				setViewMode( SelectionStyle.Classic );
			}
			return;
			
		case R.id.brush_size_1:
		case R.id.brush_size_2:
		case R.id.brush_size_3:
		case R.id.brush_size_4:
			// Maps the pressed button to a size by position; for example, brush_size_3 is index 2
			// and gives 50. The case labels match ITEM_IDS, so an index is always found.
			final int[] ITEM_IDS = {
					R.id.brush_size_1, 
					R.id.brush_size_2, 
					R.id.brush_size_3, 
					R.id.brush_size_4 }; 
			final int[] BRUSH_SIZES = { 15, 30, 50, 70 }; 
			
			final int id = view.getId();
			int index = -1;
			for( int i=0, len = ITEM_IDS.length; i < len; ++i ) {
				if( ITEM_IDS[i] == id ) {
					index = i;
					break;
				}
			}
			
			nextBrushSize = BRUSH_SIZES[index];
			break;
		case R.id.help:
			HelpPopup.showHelpPopupIfNeeded( activity, ( editMode == AnalysisMode.Smart ) ? HelpPopup.HELP_SMART : HelpPopup.HELP_MANUAL, true );
			return;
		default:
			return;
		}
		
		brushSize = nextBrushSize;
	}

	/**
	 * Switches how the native selector draws the work image (true means Classic), then redraws the
	 * whole bitmap so the change shows at once.
	 */
	private void setViewMode( SelectionStyle viewMode ) {
		this.viewMode = viewMode;
		
		SelectorIF.Selector_setWorkImageMode( selectorPtr, ( this.viewMode == SelectionStyle.Classic ) );
		SelectorIF.Selector_invalidateWorkImage( selectorPtr, workBitmap, 0, 0, workBitmap.getWidth(), workBitmap.getHeight() );
		this.imageView.invalidate();
	}
	
	/**
	 * Returns false for unknown ids so the caller can handle them; every listed id counts as
	 * handled, even when it only opens a dialog.
	 */
	public boolean handleMenuItem(MenuItem item) {
		boolean handled = true;
		
		switch( item.getItemId() ) {
		case android.R.id.home:
			confirmDiscard();
			break;
		case R.id.help:
			int dialogID = ( editMode == AnalysisMode.Smart ) ?
					HelpPopup.HELP_SMART : HelpPopup.HELP_MANUAL;
			HelpPopup.showHelpPopupIfNeeded( activity, dialogID, true );
			break;
		case R.id.tip:
			ZoomPanHelpDialog.showIfNeeded( activity, true );
			break;
		case R.id.show_lupe:
			// Flips the menu check mark and copies the new state into lupeVisible.
			item.setChecked( !item.isChecked() );
			lupeVisible = item.isChecked();
			break;
		case R.id.undo:
			SelectorIF.Selector_undo( selectorPtr, workBitmap );
			this.imageView.invalidate();
			break;
		case R.id.clear:
			// This case and the two mode switches below only ask for confirmation; the action is
			// left to the callback, which is passed this controller.
			MessageBox.show( activity, -1, R.string.content_will_be_lost, 
					MessageBox.Option.YesNo, 
					new ToolClearCallback( this ) );
			break;
		case R.id.to_smart:
			MessageBox.show( activity, R.string.to_smart, R.string.content_will_be_lost, 
					MessageBox.Option.YesNo, 
					new ResetConfirmCallback( this ) );
			break;
		case R.id.to_manual:
			MessageBox.show( activity, R.string.to_manual, R.string.cannot_back, 
					MessageBox.Option.YesNo, 
					new CutConfirmCallback( this ) );
			break;
		case R.id.remove_ad:
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.quamera.afterfocus_pro"));
	        activity.startActivity(intent);
			break;
		case R.id.next:
			// The selection is read and wrapped in a Mat for AppData before
			// Selector_finalizeSelection is called on the selector.
			appData.smartMode = ( editMode == AnalysisMode.Smart );
			appData.setSelection( new Mat( SelectorIF.Selector_getSelection( selectorPtr ) ) );
			SelectorIF.Selector_finalizeSelection( selectorPtr );
			
			{
				final long extraTargetPtr = SelectorIF.Selector_getExtraSelection( selectorPtr );
				if( extraTargetPtr != 0 ) { // There is extra selection area
					final long extraMaskPtr = SelectorIF.Selector_getExtraSelectionMask( selectorPtr );
					appData.setExtraSelection( new Mat( extraTargetPtr ), new Mat( extraMaskPtr ) );
				}
			}
			
			intent = new Intent( activity, EffectActivity.class );
			activity.startActivityForResult( intent, 1002 );
			break;
		default:
			handled = false;
		}
		
		return handled;
	}
	
	private void confirmDiscard() {
		MessageBox.show( activity, -1, R.string.content_will_be_lost, 
				MessageBox.Option.YesNo, 
				new ToolExitCallback( this ) );
	}

	/**
	 * Only request 1003 with RESULT_OK is acted on; any other code or result leaves the selector
	 * unchanged.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean resultOk = ( resultCode == Activity.RESULT_OK );
		
		switch( requestCode ) {
		case 1003:
			if( resultOk ) {
				// Store mask
			     final long maskPtr = data.getLongExtra( "refined_selection_ptr", 0 );
			     final long refineMaskPtr = data.getLongExtra( "refine_mask_ptr", 0 );
			     
			     Mat mask = new Mat( maskPtr );
			     Mat imageMask = new Mat();
			     // Binarises the refined mask at 100 with a maximum of 255 (type 0 is binary
			     // thresholding in OpenCV), so the selector receives a mask containing only 0 and
			     // 255.
			     OpenCV.threshold( mask, imageMask, 100.0, 255.0, 0 );
			     SelectorIF.Selector_setExtraSelection(this.selectorPtr, this.workBitmap, imageMask.nativePtr, refineMaskPtr );
				 // Releases the Mat built around the incoming mask after the selector has received
				 // the thresholded copy.
				 mask.release();
			}
			break;
		}
	}
	
	/**
	 * Replaces the selection with the one at selectionPtr and redraws the view; unlike the setup
	 * in initViews, it runs regardless of AppData.smartMode.
	 */
	public void applyInitialSelection( long selectionPtr ) {
		SelectorIF.Selector_setInitialSelection( selectorPtr, selectionPtr, workBitmap );
		imageView.invalidate();
	}
	
	/**
	 * Unlike applyInitialSelection, this does not invalidate imageView itself.
	 */
	public void clearSelection() {
		SelectorIF.Selector_clear( selectorPtr, workBitmap );
	}
	
	public long getSelectorPtr() {
		return selectorPtr;
	}
	
	public void requestExit() {
		confirmDiscard();
	}

	/**
	 * Deletes the native selector; selectorPtr keeps its old value, so no other selector method
	 * may be called afterwards.
	 */
	public void release() {
		SelectorIF.Selector_delete( selectorPtr );
	}
}
