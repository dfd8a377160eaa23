/*
 * Hands the profile to main.listDirectory off the UI thread and keeps it in a field, since
 * onPostExecute receives only the listing.
 */
package com.obrovio.photobackup;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Lists one profile's source folder off the UI thread, then shows the listing in both the list
 * and the thumbnail grid, with the profile's paths and file number.
 */
final class LoadProfileTask extends AsyncTask<Profile, Void, ArrayList> {
	final main activity;
	Profile profile;

	LoadProfileTask (main activity) {
		super();

		this.activity = activity;
	}

	protected final ArrayList doInBackground(Profile... profiles) {
		profile = profiles[0];
		return activity.listDirectory(profile);
	}

	protected final void onPostExecute(ArrayList result) {
		// Both adapters are emptied first, so a null listing leaves them empty while the path and
		// number fields still update.
		activity.srcListAdapter.clear();
		activity.gridAdapter.clear();
		if (result != null) {
			activity.srcListAdapter.addAll(result);
			// Set after clear, which resets the grid's base path, and before the items, whose
			// thumbnails are decoded from it.
			activity.gridAdapter.setBasePath(profile.srcPath);
			activity.gridAdapter.addAll(result);
		}
		activity.srcPathView.setText(profile.srcPath);
		activity.dstPathView.setText(profile.destPath);
		activity.fileNumberView.setText(Integer.toString(profile.nameNumber));
	}
}
