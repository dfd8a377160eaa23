/*
 * Accepts names for a local directory listing by checking the name first and touching the file
 * system last.
 */
package com.obrovio.photobackup;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Name filter for local files: not hidden, the whole name matches the pattern, and not a
 * directory. FolderNumberFilter is its folder twin.
 */
final class LocalFileFilter implements FilenameFilter {

    protected String pattern;
    final main activity;

    public LocalFileFilter(main activity, String pattern)
    {
        this.activity = activity;
        this.pattern = pattern;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // An empty name would throw in charAt(0); the directory check runs only for names that
        // already passed both text checks.
        return (name.charAt(0) != '.') && name.matches(pattern) &&
                !(new File(dir.getPath() + "/" + name)).isDirectory();
    }
}
