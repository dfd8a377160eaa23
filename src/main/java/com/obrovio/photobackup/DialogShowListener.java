/*
 * Gives keyboard focus to the negative button of the AlertDialog it is attached to when that
 * dialog appears, making the button focusable in touch mode too, so requestFocus takes effect on
 * touch devices.
 */
package com.obrovio.photobackup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.widget.Button;

//Listener giving focus to the cancel button
final class DialogShowListener implements OnShowListener {
	final FileCopyTask task;

	//Constructor
	DialogShowListener(FileCopyTask task) {
		this.task = task;
	}

	// Button focus and focusable
	public final void onShow(DialogInterface dialog) {
		Button negative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
		negative.setFocusable(true);
		negative.setFocusableInTouchMode(true);
		negative.requestFocus();
	}
}
