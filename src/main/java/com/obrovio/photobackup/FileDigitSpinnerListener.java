/*
 * Copies the selected position of the file digit spinner into the editor's fileDigitIndex field;
 * clearing the selection keeps the old value.
 */
package com.obrovio.photobackup;

import android.view.View;
import android.widget.AdapterView;

final class FileDigitSpinnerListener implements AdapterView.OnItemSelectedListener {
    final profile_manager owner;

    FileDigitSpinnerListener(profile_manager owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        owner.fileDigitIndex = position;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
