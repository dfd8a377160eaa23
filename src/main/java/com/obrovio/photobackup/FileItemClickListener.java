/*
 * Handles taps in the folder browser list: ".." moves up one level and any other entry moves into
 * that folder, then the list is reloaded, either straight from local storage or from an SMB share
 * on a background task.
 */
package com.obrovio.photobackup;

import android.view.View;
import android.widget.AdapterView;

final class FileItemClickListener implements AdapterView.OnItemClickListener {

	final OpenFileDialog dialog;
	
	FileItemClickListener (OpenFileDialog dialog) {
		this.dialog = dialog;
	}
	
	
	// mode 0 browses local storage, mode 1 browses an SMB share
	@Override
	public final void onItemClick (AdapterView list, View v, int position, long id) {
		
		String selected = (String) list.getItemAtPosition(position);
		
		int slashPos;
		if (selected.equals("..")) {
			slashPos = dialog.currentPath.substring(0, dialog.currentPath.length() - 1).lastIndexOf('/');
			// on a share, never go up past the "smb://" prefix
			if ((dialog.mode == 0) || ((dialog.mode == 1) && (slashPos >= 6)))
				dialog.currentPath = dialog.currentPath.substring(0, slashPos + 1);
		} else {
			dialog.currentPath = dialog.currentPath + selected + "/";			
		}
		
		if (dialog.mode == 0) {
			dialog.pathView.setText(dialog.currentPath);
			OpenFileDialog.updateList(dialog, dialog.currentPath, dialog.listAdapter);			
		} else {
			// If the new path can't be parsed, currentPath has still changed but neither the path
			// view nor the list is refreshed.
			dialog.smbParts = SmbUrlParser.parseSmbUrl(dialog.currentPath);
			if (dialog.smbParts != null) {
				dialog.pathView.setText(dialog.currentPath);
				new SmbDirectoryReadTask(dialog).execute(dialog.smbParts);
			}
		}
	}
}
