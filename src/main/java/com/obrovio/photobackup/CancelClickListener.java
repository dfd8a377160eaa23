package com.obrovio.photobackup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

//Listener for cancel class
final class CancelClickListener implements OnClickListener {
	final FileCopyTask task;

	//Constructor
	CancelClickListener(FileCopyTask task) {
		this.task = task;
	}

	//Cancel sets task to cancel
	public final void onClick(DialogInterface dialog, int id) {
		// cancel(true) interrupts the worker, and the copy loop stops at its next isCancelled()
		// check.
		task.cancel(true);
		dialog.cancel();
		dialog.dismiss();
	}
}
