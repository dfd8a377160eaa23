package com.obrovio.photobackup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a cell's caption and thumbnail views so reused cells skip findViewById.
 */
final class ViewHolder2 {

    TextView caption;
    ImageView thumbnail;

}
