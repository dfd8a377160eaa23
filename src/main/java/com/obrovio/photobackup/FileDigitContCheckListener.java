/*
 * Mirrors the continuation checkbox onto the file number field's enabled state each time the box
 * changes, on or off.
 */
package com.obrovio.photobackup;

import android.widget.CompoundButton;

final class FileDigitContCheckListener implements CompoundButton.OnCheckedChangeListener {
    final profile_manager owner;

    FileDigitContCheckListener(profile_manager owner) {
        this.owner = owner;
    }

    // The file number is edited only while continuation is on
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        owner.fileNumberEdit.setEnabled(isChecked);
    }
}
