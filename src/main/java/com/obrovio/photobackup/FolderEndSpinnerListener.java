/*
 * Keeps the folder end spinner from falling before the start spinner.
 */
package com.obrovio.photobackup;

import android.view.View;
import android.widget.AdapterView;

final class FolderEndSpinnerListener implements AdapterView.OnItemSelectedListener {
    final profile_manager owner;

    FolderEndSpinnerListener(profile_manager owner) {
        this.owner = owner;
    }

    // An end before the start moves the start with it
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Start 3, end picked 1: start becomes 1, and the start listener that fires then sees 1 is
        // not past 1, so the two listeners never loop.
        if (position < owner.folderStartSpinner.getSelectedItemPosition())
            owner.folderStartSpinner.setSelection(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
