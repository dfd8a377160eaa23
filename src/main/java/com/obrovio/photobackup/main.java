package com.obrovio.photobackup;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class main extends ActionBarActivity {

    /**
     * Assigned anew in every onCreate; selectedProfile indexes into it.
     */
    public static ProfileRepository profiles;

    /**
     * Request codes that onActivityResult uses to tell the preferences screen from the profile
     * manager.
     */
    final int REQUEST_PREFS = 1;
    final int REQUEST_PROFILE = 2;

    TextView srcPathView, dstPathView, fileNumberView;

    /**
     * File types for which the grid view may be shown; mnuViewChange compares the profile's type,
     * in lower case, against these.
     */
    String[] fileTypes;

    ViewSwitcher viewSwitcher;
    /**
     * profileAdapter wraps profiles.profileNames for the action bar list; srcListAdapter feeds the
     * list view while gridAdapter feeds the grid, and viewSwitcher flips between the two.
     */
    ArrayAdapter profileAdapter, srcListAdapter;
    ThumbnailGridAdapter gridAdapter;

    /**
     * Replaced on each local listDirectory call; the local listing methods read whatever this pair
     * holds at that time.
     */
    LocalFileFilter localFileFilter;
    FolderNumberFilter localDirFilter;

    SmbFileFilter smbFileFilter;
    SmbFolderNumberFilter smbDirFilter;

    /**
     * These defaults match the fallbacks used when the preferences are read, so they hold until
     * onCreate reads them.
     */
    boolean correctionEnabled = false;
    int unmountDelay = 1;
    int retryDelay = 10;
    int retryTimes = 3;

    /**
     * Position in the profile list, not a profileId; onCreate maps the stored default id to this
     * index.
     */
    protected int selectedProfile;

    final int bufferSize = 8192;

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    boolean copyInProgress = false;

    /**
     * Reads the digits characters right after the prefix: "IMG_0123.JPG" with prefix "IMG_" and 4
     * digits gives 123. Non-digit text there, or a digits value of 0, makes parseInt throw
     * NumberFormatException, and a name shorter than prefix plus digits throws
     * StringIndexOutOfBoundsException.
     */
    protected static int parseFileNumber(String filename, String prefix, int digits) {

        return Integer.parseInt(filename.substring(prefix.length(), prefix.length() + digits));

    }

    /**
     * Keeps only the zh, in and ar languages and the TW or CN regions, with HK folded into TW:
     * zh_HK gives "zh-rTW", ar_EG gives "ar", en_US and en_TW give "".
     */
    public static String getLocaleSuffix() {

        Locale cLocale = Locale.getDefault();

        String language = cLocale.getLanguage();
        String country = cLocale.getCountry();

        if (!(language.equals("zh") || language.equals("in") || language.equals("ar"))) {
            language = "";
        }

        // Must run before the TW/CN check below, or HK would be cleared.
        if (country.equals("HK")) {
            country = "TW";
        }

        if (!(country.equals("TW") || country.equals("CN"))) {
            country = "";
        }

        return (((country.length() > 0) && (language.length() > 0)) ? language + "-r" + country : language);

    }

    /**
     * Collects full paths of files to back up, starting at the first folder whose number is at
     * least folderNumber. Uses the filters set by listDirectory, so that must run first. srcPath
     * must end with "/" because names are appended directly.
     */
    final ArrayList listSourceFiles(Profile profile) {

        ArrayList files = new ArrayList();

        File baseDir = new File(profile.srcPath);
        String[] paths = baseDir.list(localDirFilter);

        if (paths.length > 0) {
            // Sorting by name gives numeric folder order only when every folder's number sits at
            // the same position with the same width.
            Arrays.sort(paths);

            // Starts past the end, so if no folder reaches folderNumber nothing is collected.
            int start = paths.length;

            for (int i=0; i<paths.length; i++) {
                // folderStart is 1-based and folderEnd inclusive: with 1 and 3, "101CANON" gives
                // the substring "101", so 101.
                if (Integer.parseInt(paths[i].substring(profile.folderStart - 1, profile.folderEnd)) >= profile.folderNumber) {
                    start = i;
                    break;
                }
            }

            if (start < paths.length) {
                // With name numbering on, the first chosen folder keeps only files numbered
                // strictly above nameNumber, while the folder test above uses at least.
                if (profile.nameCont) {
                    String filterPath = profile.srcPath + paths[start] + "/";
                    baseDir = new File(filterPath);
                    String[] filterNames = baseDir.list(localFileFilter);
                    Arrays.sort(filterNames);

                    // Defaults to the end, so a folder whose files are all at or below nameNumber
                    // contributes none.
                    int startFilterIndex = filterNames.length;

                    for (int i=0; i<filterNames.length; i++) {
                        if (parseFileNumber(filterNames[i], profile.namePrefix, profile.nameDigits) > profile.nameNumber) {
                            startFilterIndex = i;
                            break;
                        }
                    }

                    // Copies the names from the cut onward; the array is empty when nothing
                    // qualifies.
                    String[] selectedNames = new String[filterNames.length - startFilterIndex];
                    System.arraycopy(filterNames, startFilterIndex, selectedNames, 0, selectedNames.length);

                    for (int i=0; i<selectedNames.length; i++) {
                        selectedNames[i] = filterPath + selectedNames[i];
                    }

                    Collections.addAll(files, selectedNames);
                    // Moves past the folder just handled, so the loop below does not add it again
                    // in full.
                    start++;
                }

                // Later folders, or every chosen folder when nameCont is off, contribute all their
                // matching files.
                for (int i = start; i < paths.length; i++) {
                    String filterPath = profile.srcPath + paths[i] + "/";
                    baseDir = new File(filterPath);
                    String[] filterNames = baseDir.list(localFileFilter);
                    Arrays.sort(filterNames);

                    for (int j=0; j<filterNames.length; j++) {
                        filterNames[j] = filterPath + filterNames[j];
                    }

                    Collections.addAll(files, filterNames);
                }
            }
        }

        return files;
    }

    /**
     * Collects full paths of matching files in filterPath and, depth first, in each subfolder
     * localDirFilter accepts, using the filters set by listDirectory. In every folder only files
     * numbered above minNumber are taken; a minNumber of 0 or less takes all. Each folder's files
     * come before its subfolders' files.
     */
    final ArrayList listFilesRecursive(String filterPath, String prefix, int digits, int minNumber) {
        ArrayList files = new ArrayList();
        File baseDir = new File(filterPath);
        String[] filterNames = baseDir.list(localFileFilter);
        Arrays.sort(filterNames);
        int totalLength = filterNames.length;

        int startFilterIndex = 0;

        // Same strict cut as listSourceFiles: with prefix "IMG_", 4 digits and minNumber 120,
        // IMG_0120 is skipped and IMG_0121 is the first taken.
        if (minNumber > 0) {
            startFilterIndex = totalLength;
            for (int i = 0; i < totalLength; i++) {
                if (parseFileNumber(filterNames[i], prefix, digits) > minNumber) {
                    startFilterIndex = i;
                    break;
                }
            }
        }

        String[] selectedNames = new String[totalLength - startFilterIndex];
        System.arraycopy(filterNames, startFilterIndex, selectedNames, 0, selectedNames.length);

        for (int j=0; j<selectedNames.length; j++) {
            selectedNames[j] = filterPath + selectedNames[j];
        }

        for (int i=0; i<selectedNames.length; i++) {
            filterNames[i] = filterPath + filterNames[i];
        }

        Collections.addAll(files, selectedNames);

        // Subfolders are not sorted, so their order is whatever File.list returns.
        String[] filterDirs = baseDir.list(localDirFilter);

        for (String dirName : filterDirs) {
            files.addAll(listFilesRecursive(filterPath + "/" + dirName + "/", prefix, digits, minNumber));
        }

        return files;
    }

    /**
     * Rebuilds the file and folder filters from the profile, then lists srcPath: folders as
     * "[name]" first, then matching files, each group sorted. The listing is returned; null comes
     * back when validatePaths fails or the path is not a directory.
     */
    final ArrayList listDirectory(Profile profile) {

        if (profile.validatePaths()) {

            if (profile.srcPath.startsWith("smb://")) {

                // Index 0 is the domain, 1 the user, 2 the password, 3 the host, 4 the port and 5
                // the path without its trailing slash.
                final String[] smbUrlTokens = SmbUrlParser.parseSmbUrl(profile.srcPath);

                // Parts missing from the URL are passed as empty strings.
                jcifs.smb.NtlmPasswordAuthentication auth =
                        new jcifs.smb.NtlmPasswordAuthentication(((smbUrlTokens[0] == null) ? "" : smbUrlTokens[0]),
                                ((smbUrlTokens[1] == null) ? "" : smbUrlTokens[1]),
                                ((smbUrlTokens[2] == null) ? "" : smbUrlTokens[2]));

                try {
                    // Built without the URL's credentials, as the folder picker does: the filters
                    // put them back into each entry's URL.
                    SmbFile smbDir = new SmbFile("smb://" + smbUrlTokens[3] + ((smbUrlTokens[4] == null) ? "" : ":" + smbUrlTokens[4]) + "/" + smbUrlTokens[5] + "/", auth);

                    // With nameDigits 0 any text may follow the prefix; otherwise exactly
                    // nameDigits digits must. Prefix "IMG_", 4 digits and type "jpg" give
                    // (?i)IMG_[0-9]{4}\.jpg. The prefix and type go in unescaped, so regex
                    // characters in them act as regex.
                    if (profile.nameDigits == 0) {
                        smbFileFilter = new SmbFileFilter(this,
                                "(?i)" + profile.namePrefix + ".*\\." + profile.fileType,
                                auth);
                    } else {
                        smbFileFilter = new SmbFileFilter(this,
                                "(?i)" + profile.namePrefix + "[0-9]{" + Integer.toString(profile.nameDigits) + "}\\." + profile.fileType,
                                auth);
                    }

                    if (profile.folderNumberCont) {
                        if (profile.folderStart == 1)
                            smbDirFilter = new SmbFolderNumberFilter(this, 1, profile.folderEnd, profile.folderNumber, auth);
                        else
                            smbDirFilter = new SmbFolderNumberFilter(this, profile.folderStart, profile.folderEnd, profile.folderNumber, auth);
                    } else {
                        smbDirFilter = new SmbFolderNumberFilter(this, 0, 0, 0, auth);
                    }

                    // A missing share folder falls through to the null return at the end.
                    if (smbDir.exists()) {

                        ArrayList dirContent = new ArrayList();

                        String[] dirs = smbDir.list(smbDirFilter);
                        // A null from list leaves this group out, and likewise for the files
                        // below.
                        if (dirs != null) {
                            Arrays.sort(dirs);
                            for (String dir : dirs) {
                                // The brackets mark folders; ThumbnailGridAdapter shows a folder
                                // icon for such captions.
                                dirContent.add("[" + dir + "]");
                            }
                        }

                        String[] fileNames = smbDir.list(smbFileFilter);
                        if (fileNames != null) {
                            Arrays.sort(fileNames);
                            for (String fileName : fileNames) {
                                // With nameCont on, only files numbered above nameNumber are
                                // shown, matching the cut made by listSourceFiles.
                                if (profile.nameCont) {
                                    int fileNumber = Integer.parseInt(fileName.substring(profile.namePrefix.length(), profile.namePrefix.length() + profile.nameDigits));
                                    if (fileNumber > profile.nameNumber) {
                                        dirContent.add(fileName);
                                    }
                                } else {
                                    dirContent.add(fileName);
                                }
                            }
                        }
                        return dirContent;
                    }
                } catch (MalformedURLException e) {
                    return null;
                } catch (SmbException e) {
                    return null;
                }

            } else {

                if (profile.nameDigits == 0) {
                    localFileFilter = new LocalFileFilter(this,
                            "(?i)" + profile.namePrefix + ".*\\." + profile.fileType);
                } else {
                    localFileFilter = new LocalFileFilter(this,
                            "(?i)" + profile.namePrefix + "[0-9]{" + Integer.toString(profile.nameDigits) + "}\\." + profile.fileType);
                }

                if (profile.folderNumberCont) {
                    if (profile.folderStart == 1)
                        localDirFilter = new FolderNumberFilter(this, 1, profile.folderEnd, profile.folderNumber);
                    else
                        localDirFilter = new FolderNumberFilter(this, profile.folderStart, profile.folderEnd, profile.folderNumber);
                } else {
                    localDirFilter = new FolderNumberFilter(this, 0, 0, 0);
                }

                ArrayList dirContent = new ArrayList();

                File srcDir = new File(profile.srcPath);

                // A path that is not a directory gives null, even though the filters above have
                // already been replaced.
                if (srcDir.isDirectory()) {
                    String[] dirs = srcDir.list(localDirFilter);
                    if (dirs != null) {
                        Arrays.sort(dirs);
                        for (String dir : dirs) {
                            dirContent.add("[" + dir + "]");
                        }
                    }

                    String[] fileNames = srcDir.list(localFileFilter);
                    if (fileNames != null) {
                        Arrays.sort(fileNames);
                        for (String fileName : fileNames) {
                            if (profile.nameCont) {
                                int fileNumber = Integer.parseInt(fileName.substring(profile.namePrefix.length(), profile.namePrefix.length() + profile.nameDigits));
                                if (fileNumber > profile.nameNumber) {
                                    dirContent.add(fileName);
                                }
                            } else {
                                dirContent.add(fileName);
                            }
                        }
                    }
                    return dirContent;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        // Preferences are reread on any return from that screen, whatever the result code. The
        // numbers are stored as strings, and a non-numeric one makes parseInt throw.
        if (requestCode == REQUEST_PREFS) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            correctionEnabled = sharedPref.getBoolean(getResources().getString(R.string.prefClass10CorrectionKey), false);
            unmountDelay = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.prefClass10UnmountDelayKey), "1"));
            retryDelay = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.prefClass10RetryDelayKey), "10"));
            retryTimes = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.prefClass10RetryTimesKey), "3"));

        } else if (requestCode == REQUEST_PROFILE) {

            // The current profile is reloaded only when the manager reports RESULT_OK.
            if (resultCode == RESULT_OK) {

                // A deleted last profile leaves selectedProfile past the end; the new last one is
                // loaded instead.
                if (selectedProfile >= profiles.getCount())
                    selectedProfile = profiles.getCount() - 1;
                new LoadProfileTask(this).execute(profiles.getProfile(selectedProfile));
                // Names may have changed in the manager, so the action bar list is refreshed.
                profileAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // Replaces the static repository before anything below reads it.
        profiles = new ProfileRepository(this);

        wakeLock = null;

        srcPathView = (TextView) findViewById(R.id.tvSrcPath);
        dstPathView = (TextView) findViewById(R.id.tvDstPath);
        fileNumberView = (TextView) findViewById(R.id.tvFileNumber);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.vsSrcFileList);
        fileTypes = getResources().getStringArray(R.array.pref_filetype_display);

        srcListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView rdSrcFileList = (ListView) findViewById(R.id.lstSrcFileList);
        rdSrcFileList.setAdapter(srcListAdapter);

        GridView grdSrcFileList = (GridView) findViewById(R.id.grdSrcFileList);

        gridAdapter = new ThumbnailGridAdapter(this);
        grdSrcFileList.setAdapter(gridAdapter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        profileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, profiles.profileNames);

        actionBar.setListNavigationCallbacks(profileAdapter, new ProfileSelectListener(this));

        selectedProfile = 0;

        // The default profile id lives in a private preferences file named by R.string.dbApp and
        // falls back to 1; if no profile has that id, index 0 stays selected.
        SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.dbApp), MODE_PRIVATE);
        final int prefProfile = sharedPref.getInt(getResources().getString(R.string.prefProfileDefKey), 1);

        for (int i=0; i < profiles.profiles.size(); i++) {
            if (profiles.getProfile(i).profileId == prefProfile) {
                selectedProfile = i;
                break;
            }
        }

        actionBar.setSelectedNavigationItem(selectedProfile);


        // Same reads as in onActivityResult, from the default preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        correctionEnabled = sharedPref.getBoolean(getResources().getString(R.string.prefClass10CorrectionKey), false);
        unmountDelay = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.prefClass10UnmountDelayKey), "1"));
        retryDelay = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.prefClass10RetryDelayKey), "10"));
        retryTimes = Integer.parseInt(sharedPref.getString(getResources().getString(R.string.prefClass10RetryTimesKey), "3"));

        Button btnCopy = (Button) findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener(new StartBackupListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        Intent config;

        switch (id) {

            case R.id.mnuProfile:
                // Opened by action string; its result arrives as REQUEST_PROFILE.
                config = new Intent("com.obrovio.photobackup.PROFILEMANAGE");
                startActivityForResult(config, REQUEST_PROFILE);
                return true;

            case R.id.mnuPref:
                config = new Intent(this, Preferences.class);
                startActivityForResult(config, REQUEST_PREFS);
                return true;

            case R.id.mnuRefresh:

                // Runs the same load as when the profile manager returns.
                new LoadProfileTask(this).execute(profiles.getProfile(selectedProfile));

                return true;

            case R.id.mnuViewChange:

                // The view flips only for file types listed in fileTypes; for any other type the
                // item is still consumed and nothing changes.
                if (Arrays.asList(fileTypes).contains(profiles.getProfile(selectedProfile).fileType.toLowerCase()))
                    viewSwitcher.showNext();

                return true;

            case R.id.mnuHelp:

                String docBasePath;
                Intent doc = new Intent("com.obrovio.photobackup.DOCVIEW");

                Bundle docBundle = new Bundle();
                String suffix = getLocaleSuffix();

                // An empty suffix gives "html/" and zh_TW gives "html-zh-rTW/", so each localized
                // help set sits in its own folder.
                docBasePath = "html" + ((suffix.length() > 0) ? "-" : "") + suffix + "/";

                docBundle.putString("docname", docBasePath + getResources().getString(R.string.fileHelpMain));
                doc.putExtras(docBundle);
                startActivity(doc);
                return true;

            case R.id.mnuAbout:

                doc = new Intent("com.obrovio.photobackup.DOCVIEW");

                docBundle = new Bundle();
                suffix = getLocaleSuffix();
                // Same folder choice as the help item, with the About page name.
                docBasePath = "html" + ((suffix.length() > 0) ? "-" : "") + suffix + "/";

                docBundle.putString("docname", docBasePath + getResources().getString(R.string.fileAbout));
                doc.putExtras(docBundle);
                startActivity(doc);
                return true;

            case R.id.mnuExit:

                // finish closes only this activity.
                finish();
                return true;


            default:

                return super.onOptionsItemSelected(item);

        }
    }

}
