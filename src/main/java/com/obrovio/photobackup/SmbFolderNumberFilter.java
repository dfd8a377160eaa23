package com.obrovio.photobackup;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFilenameFilter;

import java.net.MalformedURLException;

final class SmbFolderNumberFilter implements SmbFilenameFilter {

    protected String pattern;
    protected int firstPos, lastPos, minValue;
    final main activity;
    protected String authPrefix;
    protected String domain;  /* login credentials */
    protected String user;
    protected String password;

    public SmbFolderNumberFilter(main activity, int firstPos, int lastPos, int minValue, jcifs.smb.NtlmPasswordAuthentication auth)
    {
        this.activity = activity;
        this.firstPos = firstPos;
        this.lastPos = lastPos;
        this.minValue = minValue;
        pattern = "";
        // Same 1-based, inclusive pattern rule as the local folder filter. firstPos 3 and lastPos
        // 5 need two letters followed by three digits.
        if (firstPos > 0) {
            if (firstPos > 1)
                pattern = "[a-z,A-Z,_]{"+Integer.toString(firstPos-1)+"}";
            pattern = pattern + "[0-9]{"+Integer.toString(lastPos - firstPos + 1)+"}.*";
        }
        domain = auth.getDomain();
        user = auth.getUsername();
        password = auth.getPassword();
        // Domain "d", user "u" and password "p" give "d;u:p@". An empty user drops the password
        // and the "@" as well. All three empty give "".
        authPrefix = ((domain.length() == 0) ? "" : (domain + ";")) +
                ((user.length() == 0) ? "" : (user +
                        ((password.length() == 0) ? "" : (":" + password)) + "@"));
    }

    @Override
    public final boolean accept(SmbFile dir, String name) {

        boolean result;

        if (firstPos > 0) {
            result = ((name.charAt(0) != '.') && name.matches(pattern) &&
                    (Integer.parseInt(name.substring(firstPos - 1, lastPos))
                            >= minValue));
        } else { // must not be hidden
            result = (name.charAt(0) != '.');
        }
        // check if it is still a directory, convert to proper authentication
        try {
            String uri = (dir.getPath() + name).replaceFirst("smb://", "smb://" + authPrefix);
            SmbFile f = new SmbFile(uri);
            // f.isDirectory() is called only when the name already passed the checks above, though the URI
            // is still built for every name.
            result = result && f.isDirectory();
        }
        catch (MalformedURLException|SmbException e) {
            // Any MalformedURLException or SmbException rejects the name instead of propagating.
            result = false;
        }
        return result;
    }

}
