/*
 * Enables or disables the folder number field and both of its position spinners together,
 * following the folder numbering checkbox on each change.
 */
package com.obrovio.photobackup;

import android.widget.CompoundButton;

final class FolderNumberCheckListener implements CompoundButton.OnCheckedChangeListener {
    final profile_manager owner;

    FolderNumberCheckListener(profile_manager owner) {
        this.owner = owner;
    }

    // The folder number and its positions are edited only while folder numbering is on
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        owner.folderNumberEdit.setEnabled(isChecked);
        owner.folderStartSpinner.setEnabled(isChecked);
        owner.folderEndSpinner.setEnabled(isChecked);
    }
}
