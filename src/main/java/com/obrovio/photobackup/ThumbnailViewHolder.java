/*
 * Carries the two views found once per inflated cell, stored as the cell's tag.
 */
package com.obrovio.photobackup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a cell's caption and thumbnail views so reused cells skip findViewById.
 */
final class ThumbnailViewHolder {

    TextView caption;
    ImageView thumbnail;

}
