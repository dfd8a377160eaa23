package com.obrovio.photobackup;

import a.d.bb;
import a.d.bc;
import a.d.bf;

import java.net.MalformedURLException;

final class SmbDirectoryFilter implements bf {

	final OpenFileDialog dialog;
	protected String pattern;
	protected String domain;
	protected String username;
	protected String password;
	protected String authPrefix;
	
	public SmbDirectoryFilter (OpenFileDialog dialog, String pattern, a.d.t smbAuth) {
	
		this.dialog = dialog;
		
		this.pattern = pattern;
		
		this.domain = smbAuth.b();
		this.username = smbAuth.c();
		this.password = smbAuth.d();
		// Domain "d", user "u", password "p" give "d;u:p@". An empty username drops the password
		// too, leaving only "d;".
		this.authPrefix = (domain.length() != 0 ? domain + ";" : "") + (username.length() != 0 ? username + (password.length() != 0 ? ":" + password : "") + "@" : "");
	}
	
	@Override
	public final boolean a(bc dir, String name) {
		
		bc file;
		boolean isDir;
		boolean pass = false;
		
		try {
			// put the credentials into the URL so the entry can be inspected
			file = new bc((dir.d() + name).replaceFirst("smb://", "smb://" + this.authPrefix));
			// Names starting with '.' are rejected before the second check runs on them.
			isDir = (name.charAt(0) != '.') && (file.h());
			
		} catch (MalformedURLException exception) {
			// An entry that cannot be inspected is rejected instead of failing the whole listing.
			return pass;
		} catch (bb exception) {			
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
