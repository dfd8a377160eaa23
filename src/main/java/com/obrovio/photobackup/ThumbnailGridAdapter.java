/*
 * Builds grid cells from caption strings, reusing inflated cells through ThumbnailViewHolder tags;
 * folder captions get the bundled icon, and file captions are read from disk in two BitmapFactory
 * passes, downsampled by calculateInSampleSize toward the thumbnail size, against the base path
 * that setBasePath sets and clear resets.
 */
package com.obrovio.photobackup;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Grid adapter whose items are captions: "[name]" shows a folder icon, and anything else is
 * decoded from currentPath plus the caption as a downsampled thumbnail.
 */
public final class ThumbnailGridAdapter extends ThumbnailAdapter {

    /**
     * Empty until setBasePath, so file captions are decoded as relative paths.
     */
    private String currentPath = "";

    public ThumbnailGridAdapter(Context context) {
        super(context);
    }

    /**
     * At density 2.0, 48 dp becomes 96 px.
     */
    private int dpToPx(int dp) {

        float density = context.getResources().getDisplayMetrics().density;

        return Math.round(dp * density);

    }

    /**
     * Doubles the factor while both halved sides stay above the target: 4000x3000 with a 200x200
     * target gives 16.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // An image no larger than the target on either side keeps factor 1, as does an unread one
        // whose sizes are -1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halves must stay above the target, so the decoded image is never smaller than
            // the target on either side.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public final void setBasePath(String updatedPath) {

        currentPath = updatedPath;

    }

    @Override
    public final void clear() {

        super.clear();
        // Resets the base path so later items are not resolved against the old folder.
        currentPath = "";

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final ThumbnailViewHolder holder;

        // A recycled cell already carries its holder as the tag, so inflation and view lookups run
        // only for new cells.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);

            holder = new ThumbnailViewHolder();
            holder.caption = (TextView)convertView.findViewById(R.id.caption);
            holder.thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);

            convertView.setTag(holder);

        }
        else {

            holder = (ThumbnailViewHolder)convertView.getTag();
        }

        final String caption = (String)getItem(position);

        holder.caption.setText(caption);

        // Captions must be non-empty, or charAt(0) throws.
        if ((caption.charAt(0) == '[') && (caption.charAt(caption.length() - 1) == ']')) {
            // A bracketed caption such as [100CANON] gets the folder icon.
            holder.thumbnail.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.drw_folder));
        } else {

            final ImageView iv = holder.thumbnail;
            // currentPath must end with a separator, since the caption is appended directly.
            final String p = currentPath + caption;
            final int w = dpToPx((int) context.getResources().getDimension(R.dimen.thumbnailSize));
            final int h = dpToPx((int) context.getResources().getDimension(R.dimen.thumbnailSize));

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass only reads the image size; pixels are decoded in the second pass.
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set this returns no bitmap and only fills outWidth and
            // outHeight; an unreadable file leaves them at -1.
            BitmapFactory.decodeFile(p, options);

            options.inSampleSize = calculateInSampleSize(options, w, h);
            options.inJustDecodeBounds = false;

            // A file that cannot be decoded yields null, which clears the image left in a reused
            // cell.
            iv.setImageBitmap(BitmapFactory.decodeFile(p, options));

        }

        return convertView;

    }
}
