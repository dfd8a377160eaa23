package com.obrovio.photobackup;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Random;

public final class Profile {
	
    protected int profileId;
	/**
	 * The random suffix makes a clash with an existing default profile's name unlikely, which
	 * matters because insertDefault finds its new row by name.
	 */
	protected String name = "Default" + Integer.toString((new Random()).nextInt());
	protected String camera = "Default Camera";
	protected String srcPath = "/mnt/sdcard/DCIM/";
	protected String destPath = "/mnt/sdcard/";
	protected String namePrefix = "IMG_";
	protected Integer nameDigits = 4;
	protected String fileType = "jpg";
	protected Boolean nameCont = false;
	protected Integer nameNumber = 0;
	protected Boolean folderNumberCont = false;
	protected Integer folderNumber = 1;
	protected Integer folderStart = 1;
	protected Integer folderEnd = 1;

	
	public Profile () {
	}
	
	/**
	 * Returns false at the first failed check, including a malformed URL or any SMB error, so a
	 * false result doesn't say which path failed.
	 */
	final Boolean validatePaths () {
		
		if (this.srcPath.startsWith("smb://")) {
			try {
				SmbFile srcDir = new SmbFile(this.srcPath);
				if ((!srcDir.isDirectory()) || (!srcDir.canRead()))
					return false;
			} catch (MalformedURLException exception) {
				return false;
			} catch (SmbException exception) {
				return false;							
			}
		} else {
			File srcDir = new File(this.srcPath);
			if (!srcDir.isDirectory())
				return false;
			else if (!srcDir.canRead())
				return false;
		}
		
		if (this.destPath.startsWith("smb://")) {
			try {
				SmbFile destDir = new SmbFile(this.destPath);
				if ((!destDir.isDirectory()) || (!destDir.canWrite()))
					return false;
			} catch (MalformedURLException exception) {
				return false;
			} catch (SmbException exception) {
				return false;							
			}
		} else {
			File destDir = new File(this.destPath);
			if (!destDir.isDirectory())
				return false;
			else if (!destDir.canWrite())
				return false;
		}
		
		return true;
	}
	
}
