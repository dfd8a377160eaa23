/*
 * Opens the folder picker for the profile editor's destination field; request code 2, against the
 * source picker's 1, lets the editor tell the two results apart.
 */
package com.obrovio.photobackup;

import android.content.Intent;
import android.view.View;

final class DstSelectClickListener implements View.OnClickListener {
    final profile_manager owner;

    DstSelectClickListener(profile_manager owner) {
        this.owner = owner;
    }

    // The picker starts at the field's path; request code 2 brings its choice back to the field
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(owner, OpenFileDialog.class);
        intent.putExtra("path", owner.dstPathEdit.getText().toString());
        owner.startActivityForResult(intent, 2);
    }
}
