/*
 * Hosts a CutToolController in a FrameLayout and lets the user move between Smart and Manual
 * analysis modes with a 3D flip animation. onCreate fills AppData from a saved or passed bundle,
 * or starts fresh with the mode from the intent's "mode" extra, then calls switchMode. Back
 * presses, menu items, activity results and destruction are forwarded to the current editor. A
 * switch away from an existing editor is handed to ToolSwitchAnimListener. The switching flag
 * blocks further switches meanwhile, and onSwitchComplete refreshes the menu.
 */
package com.quamera.afterfocus;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quamera.afterfocus.data.AppData;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.util.AdUtil;
import com.quamera.util.AnimUtil;
import com.quamera.util.AppInit;

/**
 * Activity hosting the smart and manual cut tools.
 */
public class CutToolActivity extends AppCompatActivity
{
	/**
	 * Parent of the editor views; during an animated switch it holds both the old and the new
	 * view.
	 */
	FrameLayout container;
	/**
	 * Current controller; null until the first switchMode, and it stays null when restoring fails.
	 */
	CutToolController editor;
	/**
	 * Mode of the current editor; it decides which switch item onPrepareOptionsMenu shows.
	 */
	AnalysisMode mode;
	/**
	 * Set when an animated switch starts; while it is true, switchMode refuses new switches.
	 */
	boolean switching;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 closes this activity as well.
        if (resultCode == EditActivity.RESULT_OK_FINISH_ALSO)
            finish();
        // The result is still forwarded when finish() was just called.
        if (editor != null)
            editor.handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
	{
		// Leaving is up to the editor; with none (a failed restore) Back leaves as usual.
		if (editor != null)
		    editor.requestExit();
		else
		    super.onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppInit.initialize(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        setContentView(R.layout.activity_cut_tool);
        
        container = (FrameLayout) findViewById(R.id.frame);
        AdUtil.setupAdMob(this, (LinearLayout) findViewById(R.id.ad_container));
        
        AnalysisMode newMode;
        // A launch with an app_data extra, such as opening a saved project, takes the same restore
        // path as a recreated activity.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getBundleExtra("app_data");
        AppData appData = AppData.getInstance();

        if (savedInstanceState != null)
        {
            // The project path always comes from the intent, even when the state bundle is the
            // saved one.
            appData.projectFile = getIntent().getStringExtra("project_file");
            // On failure, no editor is created and mode stays null. The method returns after
            // showing the dialog, so Back, menu and destroy take their default paths.
            if (appData.restore(savedInstanceState) == false)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.cannot_read_image_file, appData.getImageFileName()));
                builder.setPositiveButton(android.R.string.ok, new CutToolFinishListener(this));
                builder.show();
                return;
            }            
            
            if (!appData.smartMode)
                newMode = AnalysisMode.Manual;
            else
                newMode = AnalysisMode.Smart;
            
        }
        else
        {
            // A new session has no project file.
            appData.projectFile = null;
            String mode = getIntent().getStringExtra("mode");
            // Any value other than "manual", or no value at all, starts in Smart mode.
            if (mode != null && mode.equals("manual"))
                newMode = AnalysisMode.Manual;
            else
                newMode = AnalysisMode.Smart;
        }
        switchMode(newMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.cut_tool, menu);
        menu.findItem(R.id.remove_ad).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (editor != null)
            editor.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	if (editor != null)
    		return editor.handleMenuItem(item);
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Only the item for switching to the other mode is shown; a null mode (no editor) shows
        // to_smart.
        if (mode == AnalysisMode.Smart)
        {
            menu.findItem(R.id.to_manual).setVisible(true);
            menu.findItem(R.id.to_smart).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.to_manual).setVisible(false);
            menu.findItem(R.id.to_smart).setVisible(true);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }
    
    /**
     * Returns the new controller, or null when the requested mode is already current or a switch
     * is running. The first call installs and activates the editor immediately. Later calls add
     * the new view hidden and pass it, with its controller and mode, to the flip animation's
     * listener. editor and mode therefore still refer to the old tool while the animation runs,
     * and the new controller is not activated here.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private CutToolController switchMode(AnalysisMode mode)
    {
        if (mode == this.mode)
            return null;
        if (switching)
            return null;
        
        CutToolController nextEditor = new CutToolController(this, mode);
        nextEditor.initViews();
        // Added before branching, so during the animation both views sit in the same container.
        container.addView(nextEditor.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (editor != null)
        {
            switching = true;
            View oldView = editor.getView();
            View newView = nextEditor.getView();
            newView.setVisibility(View.GONE);
            
            boolean hardwareAccelerated = oldView.isHardwareAccelerated();
            // Both views use software layers for the switch animation; hardwareAccelerated tells the
            // listener this was done.
            if (hardwareAccelerated)
            {
                oldView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                newView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            
            AnimUtil.startFlip3dTransition(container, oldView, newView,
                    new ToolSwitchAnimListener(this, hardwareAccelerated, oldView, newView,
                            nextEditor, mode));
        }
        else
        {
            editor = nextEditor;
            this.mode = mode; 
            editor.getView().setVisibility(View.VISIBLE);
            editor.activate();
            supportInvalidateOptionsMenu();
        }
        return nextEditor;
    }
    
    /**
     * Takes the current selection from the native selector, switches to Manual and seeds the new
     * editor with it; a zero pointer means there is no selection. The native cutout is deleted
     * only after applyInitialSelection has used it. When switchMode returns null (already Manual,
     * or a switch in progress), the selection is not applied.
     */
    public void deleteSelectedCutout()
    {
        long selectionPtr = 0;
        if (editor != null)
            selectionPtr = SelectorIF.Selector_getSelection(editor.getSelectorPtr());
        CutToolController dest = switchMode(AnalysisMode.Manual); 
        if (selectionPtr != 0 && dest != null)
        {
            dest.clearSelection();
            dest.applyInitialSelection(selectionPtr);
            SelectorIF.Cutout_delete(selectionPtr);
        }        
    }
    
    void onSwitchComplete()
    {
        supportInvalidateOptionsMenu();
    }
    
    /**
     * The new Smart editor starts with no selection; nothing happens if no switch took place.
     */
    public void switchToSmart()
    {
        CutToolController dest = switchMode(AnalysisMode.Smart);
        if (dest != null)
            dest.clearSelection();
    }
}
