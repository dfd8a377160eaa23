/*
 * Accepts only visible subdirectories of a local folder. When firstPos is positive, the name must
 * also match a pattern of letters followed by digits, and the digits from firstPos to lastPos,
 * read as a number, must reach minValue. The constructor builds the pattern once, and accept
 * reuses it for each name.
 */
package com.obrovio.photobackup;

import java.io.File;
import java.io.FilenameFilter;

final class FolderNumberFilter implements FilenameFilter {

    protected String pattern;
    protected int firstPos, lastPos, minValue;
    final main activity;

    public FolderNumberFilter(main activity, int firstPos, int lastPos, int minValue)
    {
        this.activity = activity;
        this.firstPos = firstPos;
        this.lastPos = lastPos;
        this.minValue = minValue;
        pattern = "";
        // Example: firstPos 3 and lastPos 6 give "[a-z,A-Z,_]{2}[0-9]{4}.*", so "ab0123x" matches
        // and substring(2, 6) parses to 123.
        if (firstPos > 0) {
            if (firstPos > 1)
                pattern = "[a-z,A-Z,_]{"+Integer.toString(firstPos-1)+"}";
            pattern = pattern + "[0-9]{"+Integer.toString(lastPos - firstPos + 1)+"}.*";
        }
    }

    @Override
    public final boolean accept(File dir, String name) {
        boolean result;

        if (firstPos > 0) {
            if (name.charAt(0) != '.' && name.matches(pattern) &&
                    (Integer.parseInt(name.substring(firstPos - 1, lastPos))
                            >= minValue))
                result = (new File(dir.getPath()+"/"+name)).isDirectory(); // must be directory as well
            else
                result = false;
        } else { // check if it is a directory
            if (name.charAt(0) != '.')
                result = (new File(dir.getPath() + "/" + name)).isDirectory(); // must be a directory
            else
                result = false;
        }
        return result;
    }
}
