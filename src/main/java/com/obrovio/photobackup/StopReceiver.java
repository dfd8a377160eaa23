/*
 * Broadcast receiver bound to the main activity; on any broadcast it sets that activity's
 * copyInProgress field to true, whatever the intent carries.
 */
package com.obrovio.photobackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StopReceiver extends BroadcastReceiver {

    final main activity;

    StopReceiver(main activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Set the flag on the main activity
        activity.copyInProgress = true;
    }

}
