/*
 * Dialog button handler that ends a copy run through fields it shares with FileCopyTask.
 */
package com.obrovio.photobackup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

//Listener for abort class
final class AbortClickListener implements OnClickListener {
	final FileCopyTask task;

	//Constructor
	AbortClickListener(FileCopyTask task) {
		this.task = task;
	}

	//Cancel button stops the whole copy
	public final void onClick(DialogInterface dialog, int id) {
		task.state = task.stateAbort;
		dialog.cancel();
		// Counted down last, after the abort state is set, so the waiting side sees it once
		// released.
		task.latch.countDown();
	}
}
