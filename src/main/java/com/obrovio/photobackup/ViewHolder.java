/*
 * Caches a list row's name TextView so ThumbnailAdapter can skip findViewById when the row is
 * reused.
 */
package com.obrovio.photobackup;

import android.widget.TextView;

final class ViewHolder {
	
	TextView nameView;
	
}
