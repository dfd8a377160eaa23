package com.obrovio.photobackup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmbUrlParser {

    public static String[] parseSmbUrl(String url) {

        String urlRegex =
                "smb://" +
                        "(?:([a-zA-Z0-9._]+?);)??" +
                        "(?:([a-zA-Z0-9._]+?)" +
                        "(?::([a-zA-Z0-9._+-@]+?))" +
                        "??@)??" +
                        "([a-zA-Z0-9._]+?)" +
                        "(?::(\\d+))??/" +
                        "(\\S+)/";

        String[] result = null;

        Pattern pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);

        if (Pattern.matches(urlRegex, url)) {

            Matcher matcher = pattern.matcher(url);

            result = new String[matcher.groupCount()];

            matcher.find();

            for (int i=0; i<matcher.groupCount(); i++) {

                result[i] = matcher.group(i+1);

            }

        }

        return result;

    }

}
