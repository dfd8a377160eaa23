/*
 * Robolectric tests of main's screen: the default profile and settings read at start, profile
 * selection from the action bar list, refresh, the switch between list and thumbnail grid,
 * locale-specific help and about pages opened in DocViewer, and exit.
 */
package com.obrovio.photobackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppCase {

    @Test
    public void startCreatesTheDefaultProfileAndReadsTheSettings() {
        // Written before startMain so the values read at start can be checked.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefClass10Correction", true).putString("prefClass10RetryTimes", "7").commit();
        startMain();
        assertEquals(1, main.profiles.table.getRowCount());
        ActionBar bar = home.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(1, bar.getNavigationItemCount());
        assertEquals(0, bar.getSelectedNavigationIndex());
        // The default profile's paths as shown for a fresh database.
        assertEquals("/mnt/sdcard/DCIM/", text(home, R.id.tvSrcPath));
        assertEquals("/mnt/sdcard/", text(home, R.id.tvDstPath));
        assertTrue(home.correctionEnabled);
        assertEquals(7, home.retryTimes);
    }

    @Test
    public void pickingAProfileListsItsSourceFolder() throws Exception {
        File src = folder("dcim"), dst = folder("backup");
        put(src, "IMG_0001.jpg", 10);
        put(src, "IMG_0002.JPG", 10);
        put(src, "IMG_12.jpg", 10);
        put(src, ".IMG_0003.jpg", 10);
        put(src, "100CANON/IMG_0001.jpg", 10);
        startMain();
        // A second profile at index 1 is stored and the adapter told, so the action bar list can
        // select it.
        main.profiles.insertDefault();
        Profile p = profile(src + "/", dst + "/");
        p.nameCont = true;
        p.nameNumber = 1;
        main.profiles.replace(1, p);
        home.profileAdapter.notifyDataSetChanged();
        home.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(1, home.selectedProfile);
        ListView list = view(home, R.id.lstSrcFileList);
        // Expected listing: the folder in brackets, then IMG_0002.JPG; with nameNumber 1
        // continuing IMG_0001.jpg is left out, the name pattern drops IMG_12.jpg, and the dot file
        // is hidden.
        assertEquals(Arrays.asList("[100CANON]", "IMG_0002.JPG"), items(list.getAdapter()));
        assertEquals(src + "/", text(home, R.id.tvSrcPath));
        assertEquals(dst + "/", text(home, R.id.tvDstPath));
        assertEquals("1", text(home, R.id.tvFileNumber));
    }

    @Test
    public void refreshListsTheFolderAgain() throws Exception {
        File src = folder("dcim");
        startMain();
        load(profile(src + "/", folder("backup") + "/"));
        ListView list = view(home, R.id.lstSrcFileList);
        // An empty source folder gives an empty list.
        assertEquals(0, list.getAdapter().getCount());
        put(src, "IMG_0001.jpg", 10);
        // Refresh must report the item handled and list the new file at once, since tasks run
        // inline.
        assertTrue(menu(home, R.id.mnuRefresh));
        assertEquals(Arrays.asList("IMG_0001.jpg"), items(list.getAdapter()));
    }

    @Test
    public void changeViewShowsThumbnailsForPictureTypesOnly() throws Exception {
        File src = folder("dcim");
        put(src, "IMG_0001.dng", 10);
        // Makes the 100CANON folder, which appears as a bracketed item.
        put(src, "100CANON/x", 1);
        startMain();
        Profile p = profile(src + "/", folder("backup") + "/");
        p.fileType = "dng";
        load(p);
        ViewSwitcher switcher = view(home, R.id.vsSrcFileList);
        menu(home, R.id.mnuViewChange);
        // With dng files the view change keeps the plain list.
        assertEquals(R.id.lstSrcFileList, switcher.getCurrentView().getId());

        p.fileType = "jpg";
        // A real 64x48 JPEG, so the grid has a decodable picture.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(src, "IMG_0002.jpg"))) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        menu(home, R.id.mnuRefresh);
        menu(home, R.id.mnuViewChange);
        GridView grid = view(home, R.id.grdSrcFileList);
        assertEquals(grid, switcher.getCurrentView());
        assertEquals(Arrays.asList("[100CANON]", "IMG_0002.jpg"), items(grid.getAdapter()));
        // Cell 0 gets the folder icon and cell 1 the decoded photo; both must hold a bitmap.
        for (int i = 0; i < 2; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail);
            assertNotNull(((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }
    }

    @Test
    public void helpAndAboutShowTheBundledPageForTheLocale() throws Exception {
        startMain();
        Locale before = Locale.getDefault();
        try {
            // Cases of locale, menu item and expected page: Hong Kong Chinese maps to the zh-rTW
            // folder, Egyptian Arabic to the html-ar folder, and English in Taiwan to the default
            // html folder.
            for (Object[] c : new Object[][] {{Locale.US, R.id.mnuHelp, "html/help_main.html"},
                    {new Locale("zh", "HK"), R.id.mnuAbout, "html-zh-rTW/about.html"},
                    {new Locale("ar", "EG"), R.id.mnuHelp, "html-ar/help_main.html"},
                    {new Locale("en", "TW"), R.id.mnuHelp, "html/help_main.html"}}) {
                Locale.setDefault((Locale) c[0]);
                menu(home, (Integer) c[1]);
                assertViewerShows(shadowOf(home).getNextStartedActivity(), (String) c[2]);
            }
            // The profile editor's help goes to help_profile.html in the zh-rCN folder for Chinese
            // in China.
            profile_manager editor = Robolectric.buildActivity(profile_manager.class).setup().get();
            Locale.setDefault(Locale.CHINA);
            menu(editor, R.id.mnuHelp);
            assertViewerShows(shadowOf(editor).getNextStartedActivity(), "html-zh-rCN/help_profile.html");
        } finally {
            // The default locale is JVM-wide, so it is put back for later tests.
            Locale.setDefault(before);
        }
    }

    static void assertViewerShows(Intent intent, String page) throws Exception {
        assertEquals(page, intent.getStringExtra("docname"));
        // The intent must resolve to DocViewer through the manifest.
        assertEquals(DocViewer.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        DocViewer viewer = Robolectric.buildActivity(DocViewer.class, intent).setup().get();
        // The WebView is the only child of the activity's content frame.
        WebView web = (WebView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
        // The asset must exist and start with a positive byte; read returns -1 on an empty file.
        assertTrue(viewer.getAssets().open(page).read() > 0);
    }

    @Test
    public void exitClosesTheApp() {
        startMain();
        // Exit is handled and finishes the activity.
        assertTrue(menu(home, R.id.mnuExit));
        assertTrue(home.isFinishing());
    }
}
