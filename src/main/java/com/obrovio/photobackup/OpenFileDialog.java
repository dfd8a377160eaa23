/*
 * Keeps the current folder in currentPath and shows its subfolders in a list; local folders are
 * listed at once by updateList, share folders by SmbDirectoryReadTask from the parsed URL parts,
 * and the select button hands currentPath back as the result.
 */
package com.obrovio.photobackup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Folder picker. Starts at the "path" extra, on local storage (mode 0) or on an SMB share (mode
 * 1, for a path starting with smb://), and returns the folder shown in the "path" extra.
 */
public final class OpenFileDialog extends Activity {

	String currentPath;
	int mode;
	TextView pathView;
	ArrayAdapter listAdapter;
	String[] smbParts;

	/**
	 * Lists a local folder: ".." unless at "/", then its visible subfolders, sorted.
	 */
	static void updateList(OpenFileDialog dialog, String path, ArrayAdapter adapter) {
		adapter.clear();
		if (!path.equals("/"))
			adapter.add("..");
		// list returns null when the path is not a readable directory, leaving only the parent
		// entry, or nothing at the root.
		String[] dirs = new File(path).list(new DirectoryFilter(dialog, ""));
		if (dirs != null) {
			Arrays.sort(dirs);
			adapter.addAll((Object[]) dirs);
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filedialog);

		currentPath = getIntent().getStringExtra("path");
		mode = currentPath.startsWith("smb://") ? 1 : 0;
		pathView = (TextView) findViewById(R.id.tvCurrentPath);
		pathView.setText(currentPath);

		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.lstDirectory);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new FileItemClickListener(this));

		if (mode == 0) {
			updateList(this, currentPath, listAdapter);
		} else {
			smbParts = SmbUrlParser.parseSmbUrl(currentPath);
			// An unparsable share URL leaves the list empty.
			if (smbParts != null)
				new SmbDirectoryReadTask(this).execute(smbParts);
		}

		findViewById(R.id.btnSelectPath).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns whatever currentPath holds when pressed, not necessarily the start path.
				setResult(RESULT_OK, new Intent().putExtra("path", currentPath));
				finish();
			}
		});
	}
}
