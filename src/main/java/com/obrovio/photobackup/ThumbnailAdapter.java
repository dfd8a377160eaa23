/*
 * Shows a list of strings, one per row, in the thumbnail layout's name text view. getView reuses
 * recycled rows and keeps their text view in a ViewHolder stored as the row's tag.
 */
package com.obrovio.photobackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ThumbnailAdapter extends ArrayAdapter {
	
	protected Context context;
	protected int layoutId;
	protected boolean checkable;
	
	public ThumbnailAdapter (Context context) {
		super(context, R.layout.thumbnail);
		this.context = context;
		this.layoutId = R.layout.thumbnail;
		this.checkable = false;
	}
	
	public final void addItem(String item) {
		super.add(item);
	}
	
	public void clear () {
		super.clear();
	}
	
	public View getView (int position, View loadView, ViewGroup parent) {
		View view = loadView;
		ViewHolder holder;
		
		// A null view means no recycled row is available, so one is inflated and its TextView is
		// looked up once; later reuse reads it from the tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(this.layoutId, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.idListItemName);				
			view.setTag(holder);
			
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Each item is cast to String, so anything else added to the adapter fails here.
		holder.nameView.setText((String) getItem(position));
		
		return view;
	}
}
