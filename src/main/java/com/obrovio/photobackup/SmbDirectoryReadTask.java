/*
 * Lists the subdirectories of an SMB folder on a background thread and streams each name into the
 * folder browser's list. onPreExecute clears the list and shows a progress dialog that can't be
 * cancelled. The background step publishes names one at a time, so onProgressUpdate adds them on
 * the UI thread. onPostExecute then closes the dialog.
 */
package com.obrovio.photobackup;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.MalformedURLException;

final class SmbDirectoryReadTask extends AsyncTask<String[], String, Boolean> {

	ProgressDialog progressDialog;
	final OpenFileDialog dialog;
	
	SmbDirectoryReadTask (OpenFileDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	private Boolean readSmbDirectory(String[]... args) {
		
		SmbFile dir;
		
		// smbParts holds domain, user, password, host, port and path at indexes 0 to 5; null
		// credentials become empty strings.
		String[] smbParts = args[0];
		
		String domain = (smbParts[0] != null ? smbParts[0] : "");
		String username = (smbParts[1] != null ? smbParts[1] : "");
		String password = (smbParts[2] != null ? smbParts[2] : "");   										
		jcifs.smb.NtlmPasswordAuthentication auth = new jcifs.smb.NtlmPasswordAuthentication(domain, username, password);
		
		try {
			dir = new SmbFile("smb://" + smbParts[3] + (smbParts[4] != null ? ":" + smbParts[4] : "") + "/" + smbParts[5] + "/", auth);					
			SmbDirectoryFilter filter = new SmbDirectoryFilter(dialog, "", auth);
			
			// A missing or unreadable folder still returns true, leaving the list empty.
			if ((dir.exists()) && (dir.isDirectory()) && (dir.canRead())) {
					
				// A slash in the path means the folder lies below the top of a share, so ".." is
				// offered; "share" alone gets none.
				if (smbParts[5].indexOf('/') != -1) {
					publishProgress("..");
				}
				String[] paths = dir.list(filter);
				for (int i = 0; i < paths.length; i++) {
					publishProgress(paths[i]);
    			}
			}
    		
		} catch (MalformedURLException exception) {
			return false;
		} catch (SmbException exception) {			
			return false;
		}			
		
		return true;
	}
	
	protected final Boolean doInBackground(String[]... args) {		
		return readSmbDirectory(args);
	}
	
	protected final void onPostExecute(Boolean result) {
		// Runs whether or not the read succeeded.
		progressDialog.dismiss();
	}
	
	protected final void onPreExecute() {		
		dialog.listAdapter.clear();
		progressDialog = ProgressDialog.show(dialog, "Network Connection", "Reading Directory ...", true, false);
	}
	
	protected final void onProgressUpdate(String... progress) {
		dialog.listAdapter.add(progress[0]);
	}
	
}
