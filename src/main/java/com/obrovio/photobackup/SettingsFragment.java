/*
 * Shows the settings screen from the preferences XML and attaches validators so that the unmount
 * delay and retry delay fields accept only integer text.
 */
package com.obrovio.photobackup;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

public final class SettingsFragment extends PreferenceFragment {
	
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);		
		
		addPreferencesFromResource(R.xml.preferences);
		
		// The keys come from string resources and must match the keys in the preferences XML, or
		// findPreference returns null.
		EditTextPreference etp = (EditTextPreference)getPreferenceScreen().findPreference(getResources().getString(R.string.prefClass10UnmountDelayKey));
		etp.setOnPreferenceChangeListener(new UnmountDelayValidator(this));
		
		etp = (EditTextPreference)getPreferenceScreen().findPreference(getResources().getString(R.string.prefClass10RetryDelayKey));
		etp.setOnPreferenceChangeListener(new RetryDelayValidator(this));
		
	}
}
