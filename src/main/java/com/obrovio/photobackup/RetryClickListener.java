package com.obrovio.photobackup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

//Listener for retry class
final class RetryClickListener implements OnClickListener {
	final FileCopyTask task;

	//Constructor
	RetryClickListener(FileCopyTask task) {
		this.task = task;
	}

	//Retry button tries the same file again
	public final void onClick(DialogInterface dialog, int id) {
		// state must be set before countDown so the worker reads Retry once await() returns.
		task.state = task.stateRetry;
		dialog.cancel();
		task.latch.countDown();
	}
}
