/*
 * Handles action bar navigation: it stores the chosen position as the activity's selected profile,
 * then starts a LoadProfileTask for that profile from main.profiles.
 */
package com.obrovio.photobackup;

import android.support.v7.app.ActionBar;

final class ProfileSelectListener implements ActionBar.OnNavigationListener {
    final main activity;

    ProfileSelectListener(main activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onNavigationItemSelected(int position, long id) {
        activity.selectedProfile = position;
        // load selected profile
        new LoadProfileTask(activity).execute(main.profiles.getProfile(activity.selectedProfile));
        return true;
    }

}
