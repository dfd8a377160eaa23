package com.obrovio.photobackup;

import android.support.v7.app.b;

final class ProfileSelectListener implements b {
    final main activity;

    // onProfileSelected
    ProfileSelectListener(main activity) {
        this.activity = activity;
    }
    @Override
    public final boolean a(int position) {
        // Must be set before the lookup below, which reads the new index from
        // activity.selectedProfile.
        activity.selectedProfile = position;
        // load selected profile
        new LoadProfileTask(activity, (byte) 0).execute(main.profiles.getProfile(activity.selectedProfile));
        // Always returns true, whatever the position.
        return true;
    }

}
