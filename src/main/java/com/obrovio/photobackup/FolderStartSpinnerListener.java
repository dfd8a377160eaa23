/*
 * Keeps the folder start spinner from passing the end spinner.
 */
package com.obrovio.photobackup;

import android.view.View;
import android.widget.AdapterView;

final class FolderStartSpinnerListener implements AdapterView.OnItemSelectedListener {
    final profile_manager owner;

    FolderStartSpinnerListener(profile_manager owner) {
        this.owner = owner;
    }

    // A start past the end moves the end with it
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Start picked 4 with end 2: end becomes 4, and the end listener then sees 4 is not before
        // 4, so nothing more moves.
        if (position > owner.folderEndSpinner.getSelectedItemPosition())
            owner.folderEndSpinner.setSelection(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
