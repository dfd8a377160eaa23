/*
 * Loads the profile at the picked spinner position into the editor fields, the spinner position
 * being the profile's index in main.profiles.
 */
package com.obrovio.photobackup;

import android.view.View;
import android.widget.AdapterView;

final class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener {
    final profile_manager owner;

    ProfileSpinnerListener(profile_manager owner) {
        this.owner = owner;
    }

    // Show the picked profile in the fields
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Recorded before loading so selectedProfile matches the profile the fields show.
        owner.selectedProfile = position;
        owner.loadProfile(main.profiles.getProfile(position));
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
