/*
 * On a click, wraps the activity's currently selected profile in a one-element array and starts a
 * FileCopyTask with it.
 */
package com.obrovio.photobackup;

import android.view.View;

final class StartBackupListener implements View.OnClickListener {
    final main activity;

    StartBackupListener(main activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        Profile[] parameters = {main.profiles.getProfile(activity.selectedProfile)};
        new FileCopyTask(activity).execute(parameters);
    }
}
