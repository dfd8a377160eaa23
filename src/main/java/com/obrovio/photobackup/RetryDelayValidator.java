/*
 * Accepts a new retry delay only if its text parses as an int, so "30" or "-5" pass but "2.5", ""
 * or null fail; returning false keeps the old value.
 */
package com.obrovio.photobackup;

import android.preference.Preference;

final class RetryDelayValidator implements Preference.OnPreferenceChangeListener {
		
	final SettingsFragment fragment;
	
	RetryDelayValidator (SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		
		boolean passed = false;
		
		try {
			Integer.parseInt((String)value);
			passed = true;
		} catch (NumberFormatException e) {}
		return passed;
	}
	
}
