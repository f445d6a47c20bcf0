/*
 * Builds a settings screen from an XML resource and keeps several entries in step with the shared
 * Prefs store. Each list preference is seeded from Prefs when the screen is created and writes any
 * change back through a change listener. Two click handlers ask for yes/no confirmation before
 * they clear stored share-site logins or reset help popups. The product-info entry shows the
 * installed version and opens a product web page. The edit-mode radio group is wired only when the
 * window gains focus, and only if that view exists.
 */
package com.quamera.afterfocus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quamera.afterfocus.data.Prefs;
import com.quamera.afterfocus.ui.HelpPopup;
import com.quamera.ui.MessageBox;

public class SettingsActivity
		extends PreferenceActivity {
	/**
	 * Set in onCreate and used by every listener, including onWindowFocusChanged, so those
	 * callbacks rely on onCreate having run first.
	 */
	private Prefs	m_prefs;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.settings);
        this.addPreferencesFromResource(R.xml.settings);

        m_prefs = Prefs.getInstance(getApplicationContext());
    	Preference 			pref;
    	ListPreference 		lp;
    	
    	// 4: upload image size
    	lp = (ListPreference)findPreference("upload_image_size");
		// The list is loaded from Prefs, so Prefs rather than the list's own saved value
		// decides what is shown.
		lp.setValue(Integer.toString(m_prefs.getIntValue(Prefs.UPLOAD_IMAGE_SIZE)));
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value arrives as the entry's string, so "800" is parsed to 800.
				// Returning true lets the list keep the choice as well.
				m_prefs.setIntValue(Prefs.UPLOAD_IMAGE_SIZE, Integer.parseInt(newValue.toString()));
		        return true;
			}
		});
    	
		// 3: save image size
		pref = findPreference("save_image_size");
		lp = (ListPreference)pref;
		lp.setValue(Integer.toString(m_prefs.getIntValue(Prefs.SAVE_IMAGE_SIZE)));

		// the free version marks sizes above 800 as pro-only
		if (Prefs.price == Prefs.Price.Free) {
			CharSequence[] values = lp.getEntryValues();
			CharSequence[] entries = lp.getEntries();
			for (int i = 0; i < values.length; i++) {
				// Entry values are parsed as integers and compared with 800. With values 640, 800
				// and 1024, only the 1024 label gets the suffix.
				if (Integer.parseInt((String) values[i]) > 800)
				entries[i] = entries[i] + " - Pro Version";
			}
			// The labels were edited in the array, so they must be set back on the list before the
			// new text shows.
			lp.setEntries(entries);
		}
		
		lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int newSaveSize = Integer.parseInt(newValue.toString());
				// In the free price tier, a choice above 800 is clamped before it is saved, so
				// 1280 is stored in Prefs as 800. Returning true still lets the list keep the size
				// that was picked.
				if (Prefs.price == Prefs.Price.Free && newSaveSize > 800) {
		        	ListPreference lp = (ListPreference) preference;
					newSaveSize = 800;
				}
				m_prefs.setIntValue(3, newSaveSize);
		        return true;
			}
		});

    	pref = findPreference("logout_share_site");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				MessageBox.show(SettingsActivity.this, -1, R.string.want_remove_login_info, MessageBox.Option.YesNo, new MessageBox.MessageBoxListener() {
					public void onMessageBoxClosed(int result) {
						if (result == MessageBox.MB_YES) {
							// Only an MB_YES result clears the logins. Any other result leaves
							// them in place.
							WebShareActivity.deleteAllLoginInfo(getApplicationContext());
							Toast.makeText(SettingsActivity.this, R.string.remove_login_info, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				// True marks the click as handled right away. The dialog's answer arrives later
				// through its listener.
				return true;
			}
		});
    	
    	pref = findPreference("show_help_again");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				MessageBox.show(SettingsActivity.this, -1, R.string.show_help_again, MessageBox.Option.YesNo, new MessageBox.MessageBoxListener() {
					public void onMessageBoxClosed(int result) {
						if (result == MessageBox.MB_YES) {
							HelpPopup.resetAllHelpPopupsVisiblity(SettingsActivity.this);
						}
					}
				});
				return true;
			}
		});
		
    	pref = findPreference("product_info");
		PackageManager pm = this.getPackageManager();
		// This fallback is shown if the package lookup throws NameNotFoundException, which is
		// caught and ignored.
		String v = "1.0";
		try {
			v = pm.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {		
		}
		pref.setSummary("AfterFocus for Android version " + v + "\nCopyright Example Inc");

		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
		        Intent i = new Intent(Intent.ACTION_VIEW); 
		        Uri u = Uri.parse("http://vendor.example/product"); 
		        i.setData(u); 
		        startActivity(i); 
				return true;
			}
		});
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// 7: last edit mode
		RadioGroup editMode;
		// The view lookup happens only when focus is gained, and it yields null if the layout
		// lacks the group. Each regain of focus registers a new listener that replaces the old
		// one.
		if (hasFocus && ((editMode = (RadioGroup)findViewById(R.id.edit_mode)) != null)) {
			// Any stored value other than "manual" selects the smart button.
			editMode.check((m_prefs.getStringValue(Prefs.EDIT_METHOD).equals("manual")) ? R.id.manual : R.id.smart);
			editMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					m_prefs.setStringValue(Prefs.EDIT_METHOD, (checkedId == R.id.manual) ? "manual" : "smart");
				}
			});
		}
    }
}
