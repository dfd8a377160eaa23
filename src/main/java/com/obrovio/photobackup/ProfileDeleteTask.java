/*
 * Deletes one profile off the UI thread, then updates the profile manager screen. The background
 * step finds the default profile's position, removes the chosen profile from the shared
 * repository, and makes the first remaining profile the default if the deleted one was the
 * default. The UI step removes the name from the adapter, selects a nearby entry and closes the
 * progress dialog the owner must already be showing.
 */
package com.obrovio.photobackup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

final class ProfileDeleteTask extends AsyncTask<Integer, Void, Long> {
	final profile_manager owner;
	
	Integer profileIndex;
	String profileName;
	
	ProfileDeleteTask (profile_manager owner) {
		super();
		
		this.owner = owner;
	}

	protected final Long doInBackground(Integer... args) {
		
		SharedPreferences db = owner.getSharedPreferences(owner.getResources().getString(R.string.dbApp), Activity.MODE_PRIVATE);
		
		int defProfileId = db.getInt(owner.getResources().getString(R.string.prefProfileDefKey), 1);
		// Stays 0 when no profile has the stored id, so deleting the first profile then also
		// resets the default.
		int defProfileIndex = 0;
		
				
		for (int index = 0; index < main.profiles.getCount(); index ++) {
			Profile pro = main.profiles.getProfile(index);
			if (pro.profileId == defProfileId) {
				defProfileIndex = index;
				break;
			}
		}
		
		profileIndex = args[0];
		// The name is kept because onPostExecute removes the adapter entry by name once the
		// profile is gone.
		profileName = (String) owner.profileAdapter.getItem(profileIndex);
		
		main.profiles.remove(profileIndex);
		
		if (defProfileIndex == profileIndex) {
			SharedPreferences.Editor dbe = db.edit();
			Profile pro = main.profiles.getProfile(0);
			dbe.putInt(owner.getResources().getString(R.string.prefProfileDefKey), pro.profileId);
			dbe.commit();
		}		
		return (1L);
	}
	
	protected final void onPostExecute(Long result) {
		        			
		owner.profileAdapter.remove(profileName);
			
		// Deleting index 2 selects 1; deleting index 0 selects the new first profile and loads it
		// into the form explicitly.
		if (profileIndex > 0) {
			owner.profileSpinner.setSelection(profileIndex - 1);
		} else {
			Profile newProfile = main.profiles.getProfile(0);
			owner.selectedProfile = 0;
						
			owner.profileSpinner.setSelection(0);
			owner.loadProfile(newProfile);
		}
		owner.progressDialog.dismiss();
	}	
}
