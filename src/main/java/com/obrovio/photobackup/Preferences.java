/*
 * Hosts SettingsFragment in the activity's content area; replace rather than add keeps a single
 * fragment there.
 */
package com.obrovio.photobackup;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen: shows SettingsFragment. main re-reads the values when it returns.
 */
public final class Preferences extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}
}
