/*
 * Filters an SMB directory listing down to visible subdirectories, optionally also requiring each
 * name to match a regular expression fully. Each entry is reopened with the credentials written
 * into its URL before its type is checked.
 */
package com.obrovio.photobackup;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

import java.net.MalformedURLException;

final class SmbDirectoryFilter implements SmbFilenameFilter {

	final OpenFileDialog dialog;
	protected String pattern;
	protected String domain;
	protected String username;
	protected String password;
	protected String authPrefix;
	
	public SmbDirectoryFilter (OpenFileDialog dialog, String pattern, jcifs.smb.NtlmPasswordAuthentication smbAuth) {
	
		this.dialog = dialog;
		
		this.pattern = pattern;
		
		this.domain = smbAuth.getDomain();
		this.username = smbAuth.getUsername();
		this.password = smbAuth.getPassword();
		// With domain "D", user "u" and password "p" the prefix is "D;u:p@"; an empty user drops
		// the user and password part, leaving just "D;".
		this.authPrefix = (domain.length() != 0 ? domain + ";" : "") + (username.length() != 0 ? username + (password.length() != 0 ? ":" + password : "") + "@" : "");
	}
	
	@Override
	public final boolean accept(SmbFile dir, String name) {
		
		SmbFile file;
		boolean isDir;
		boolean pass = false;
		
		try {
			// put the credentials into the URL so the entry can be inspected
			file = new SmbFile((dir.getPath() + name).replaceFirst("smb://", "smb://" + this.authPrefix));
			// Because && stops early, names starting with "." are rejected without any network
			// call.
			isDir = (name.charAt(0) != '.') && (file.isDirectory());
			
		} catch (MalformedURLException exception) {
			return pass;
		} catch (SmbException exception) {			
			return pass;
		}
		
		if (this.pattern.length() == 0) {
			pass = isDir;
		} else {
			if ((isDir) && (name.matches(this.pattern)))
				pass = true;
		}
		
		return pass;
	}
}
