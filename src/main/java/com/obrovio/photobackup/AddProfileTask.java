/*
 * Inserts a default profile on a background thread; onPostExecute then refreshes the editor's
 * spinner adapter, selects the last entry and dismisses the editor's progress dialog, in that
 * order.
 */
package com.obrovio.photobackup;

import android.os.AsyncTask;

final class AddProfileTask extends AsyncTask<String, Void, Long> {
	final profile_manager owner;

	AddProfileTask (profile_manager owner) {
		super();

		this.owner = owner;
	}

	protected final Long doInBackground(String... args) {
		main.profiles.insertDefault();
		return (1L);
	}

	// Selecting the new last entry loads it through the spinner listener.
	protected final void onPostExecute(Long result) {
		owner.profileAdapter.notifyDataSetChanged();
		owner.profileSpinner.setSelection(main.profiles.getCount() - 1);
		owner.progressDialog.dismiss();
	}
}
