/*
 * Filters a local directory listing down to visible subdirectories, optionally also requiring each
 * name to match a regular expression.
 */
package com.obrovio.photobackup;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryFilter implements FilenameFilter {

	final OpenFileDialog dialog;
	protected String pattern;

	
	public DirectoryFilter (OpenFileDialog dialog, String pattern) {
		
		this.dialog = dialog;
		this.pattern = pattern;
	}
	
	@Override
	public final boolean accept(File dir, String name) {
		
		boolean pass = false;
		
		// An empty pattern skips the name test; otherwise String.matches must match the whole
		// name, so "DCIM" passes "D.*" but fails "D".
		if (this.pattern.length() == 0) {
			if ((name.charAt(0) != '.') && (new File(dir.getPath() + "/" + name).isDirectory()))
				pass = true;
		} else {
			if (((name.charAt(0) != '.')) && ((name.matches(this.pattern)) && (new File(dir.getPath() + "/" + name).isDirectory())))
				pass = true;
		}
		
		return pass;
	}
}
