/*
 * Accepts share listing entries by name first, then asks the server, with the same credentials,
 * whether the entry is a directory.
 */
package com.obrovio.photobackup;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

import java.net.MalformedURLException;

/**
 * Name filter for files on a share: not hidden, the whole name matches the pattern, and not a
 * directory, checked with the given credentials. SmbFolderNumberFilter is its folder twin.
 */
final class SmbFileFilter implements SmbFilenameFilter {

    protected String pattern;
    final main activity;
    final NtlmPasswordAuthentication auth;

    public SmbFileFilter(main activity, String pattern, NtlmPasswordAuthentication auth)
    {
        this.activity = activity;
        this.pattern = pattern;
        this.auth = auth;
    }

    @Override
    public final boolean accept(SmbFile dir, String name) {
        try {
            // The entry URL is the directory path plus the name with no separator, so the
            // directory path must end in '/'; each checked name costs a request to the server.
            return (name.charAt(0) != '.') && name.matches(pattern) &&
                    !(new SmbFile(dir.getPath() + name, auth)).isDirectory();
        } catch (MalformedURLException|SmbException e) {
            // An entry that cannot be inspected is left out.
            return false;
        }
    }
}
