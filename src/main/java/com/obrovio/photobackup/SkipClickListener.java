package com.obrovio.photobackup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

//Listener for skip class
final class SkipClickListener implements OnClickListener {
	final FileCopyTask task;

	//Constructor
	SkipClickListener(FileCopyTask task) {
		this.task = task;
	}

	//Skip button skip to the next one
	public final void onClick(DialogInterface dialog, int id) {
		// The worker treats stateWaiting, when it is still set after the wait, as Skip.
		task.state = task.stateWaiting;
		dialog.cancel();
		task.latch.countDown();
	}
}
