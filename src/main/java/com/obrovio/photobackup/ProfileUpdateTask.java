/*
 * Saves an edited profile over the manager's selected slot on a background thread, then refreshes
 * the profile list and closes the progress dialog.
 */
package com.obrovio.photobackup;

import android.os.AsyncTask;

final class ProfileUpdateTask extends AsyncTask<Profile, Void, Long> {
	final profile_manager owner;
	
	ProfileUpdateTask (profile_manager owner) {
		super();
		
		this.owner = owner;
	}
	
	protected final Long doInBackground(Profile... args) {
		
		main.profiles.replace(owner.selectedProfile, args[0]);
		return (1L);
	}
	
	protected final void onPostExecute(Long result) {
		owner.profileAdapter.notifyDataSetChanged();
		owner.progressDialog.dismiss();
	}
}
