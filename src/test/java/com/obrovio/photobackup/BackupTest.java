/*
 * End-to-end tests of the copy started from main's copy button, checking the time-stamped backup
 * folder it makes, renaming on name clashes, folder-number naming, the numbers saved back to the
 * database, and the retry, skip and abort buttons; failures come from dangling symlinks and from a
 * file size limit set on the test process.
 */
package com.obrovio.photobackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BackupTest extends AppCase {
    File src, dst;

    void start(Profile p) {
        startMain();
        load(p);
    }

    AlertDialog copy() {
        view(home, R.id.btnCopy).performClick();
        return dialog();
    }

    static Profile saved() {
        // A fresh repository reads the profile back from the database, not the in-memory copy.
        return new ProfileRepository(RuntimeEnvironment.getApplication()).getProfile(0);
    }

    static HashSet<String> names(File dir) {
        return new HashSet<>(Arrays.asList(dir.list()));
    }

    @Test
    public void copyPutsTheWholeTreeIntoANewFolderAndRenamesClashes() throws Exception {
        src = folder("dcim");
        dst = folder("backup");
        File top = put(src, "IMG_0003.jpg", 30);
        put(src, "notes.txt", 5);
        // Sizes are 100 plus charAt(2): '0', '1' and '2' are 48, 49 and 50, so 148, 149 and 150
        // bytes tell the three IMG_0007.jpg files apart.
        for (String dir : new String[] {"100CANON", "101CANON", "102CANON"}) put(src, dir + "/IMG_0007.jpg", 100 + dir.charAt(2));
        start(profile(src + "/", dst + "/"));
        AlertDialog progress = copy();
        idle();
        // Tasks run inline, so one idle finishes the copy and closes the progress dialog.
        assertFalse(progress.isShowing());
        File made = backupOf(dst, "Cam");
        // notes.txt is left out and the clashing names get _1 and _2; which source got which
        // suffix is not fixed, so only the set of sizes is checked.
        assertEquals(new HashSet<>(Arrays.asList("IMG_0003.jpg", "IMG_0007.jpg", "IMG_0007_1.jpg", "IMG_0007_2.jpg")), names(made));
        assertCopy(top, new File(made, "IMG_0003.jpg"));
        HashSet<Long> sizes = new HashSet<>();
        for (String n : new String[] {"IMG_0007.jpg", "IMG_0007_1.jpg", "IMG_0007_2.jpg"}) sizes.add(new File(made, n).length());
        assertEquals(new HashSet<>(Arrays.asList(148L, 149L, 150L)), sizes);
        assertEquals(new HashSet<>(Arrays.asList("IMG_0003.jpg", "notes.txt", "100CANON", "101CANON", "102CANON")), names(src));
        // 7 is the number in the last copied names, IMG_0007.
        assertEquals(7, (int) saved().nameNumber);
    }

    @Test
    public void folderNumberModePutsTheFolderNumberIntoTheNames() throws Exception {
        src = folder("dcim");
        dst = folder("backup");
        put(src, "100CANON/IMG_0009.jpg", 10);
        put(src, "101CANON/IMG_0004.jpg", 10);
        File five = put(src, "101CANON/IMG_0005.jpg", 10);
        File one = put(src, "102CANON/IMG_0001.jpg", 10);
        Profile p = profile(src + "/", dst + "/");
        p.folderNumberCont = true;
        p.folderEnd = 3;
        p.folderNumber = 101;
        p.nameCont = true;
        p.nameNumber = 4;
        start(p);
        copy();
        idle();
        File made = backupOf(dst, "Cam");
        // Expected: 100CANON is below folder 101 and IMG_0004 is not past 4, so only IMG_0005 and
        // the next folder's IMG_0001 are copied, each with its three-digit folder number before
        // the four-digit file number.
        assertEquals(new HashSet<>(Arrays.asList("IMG_1010005.jpg", "IMG_1020001.jpg")), names(made));
        assertCopy(five, new File(made, "IMG_1010005.jpg"));
        assertCopy(one, new File(made, "IMG_1020001.jpg"));
        // Both counters saved back follow the last file copied: folder 102, file 1.
        assertEquals(102, (int) saved().folderNumber);
        assertEquals(1, (int) saved().nameNumber);
    }

    /** IMG_0001.jpg is listed but points at a file that is not there (yet). */
    File missingFirst() throws Exception {
        src = folder("dcim");
        dst = folder("backup");
        File later = new File(folder("card"), "IMG_0001.jpg");
        // A dangling link is listed as a file, not a directory, but cannot be opened until its
        // target is written.
        Files.createSymbolicLink(new File(src, "IMG_0001.jpg").toPath(), later.toPath());
        put(src, "IMG_0002.jpg", 20);
        // The copy waits on its error dialog, so tasks must run on their own threads here.
        threads();
        start(profile(src + "/", dst + "/"));
        return later;
    }

    AlertDialog errorAfter(AlertDialog progress) throws Exception {
        // Waits until a dialog other than the progress one is the latest shown.
        until(() -> dialog() != progress);
        return dialog();
    }

    @Test
    public void aMissingSourceFileAsksAndRetryCopiesIt() throws Exception {
        File later = missingFirst();
        AlertDialog progress = copy();
        AlertDialog error = errorAfter(progress);
        assertEquals(home.getString(R.string.errFileNotExist), shadowOf(error).getMessage().toString());
        put(later.getParentFile(), later.getName(), 10);
        // The positive button retries the open, which now finds the target written just before.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !progress.isShowing());
        File made = backupOf(dst, "Cam");
        assertCopy(later, new File(made, "IMG_0001.jpg"));
        assertCopy(new File(src, "IMG_0002.jpg"), new File(made, "IMG_0002.jpg"));
    }

    @Test
    public void skipGoesOnAndAbortStops() throws Exception {
        missingFirst();
        // Neutral is skip and negative is abort; each pass uses a new destination so backupOf sees
        // one folder.
        for (int button : new int[] {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            File to = folder("to" + button);
            Profile p = main.profiles.getProfile(0);
            p.destPath = to + "/";
            AlertDialog progress = copy();
            errorAfter(progress).getButton(button).performClick();
            until(() -> !progress.isShowing());
            String[] copied = backupOf(to, "Cam").list();
            // Skip still copies IMG_0002.jpg; abort leaves the made folder empty.
            assertArrayEquals(button == AlertDialog.BUTTON_NEUTRAL ? new String[] {"IMG_0002.jpg"} : new String[0], copied);
        }
    }

    @Test
    public void aFailedOpenAfterAnUnmountEndsTheCopy() throws Exception {
        missingFirst();
        AlertDialog progress = copy();
        AlertDialog error = errorAfter(progress);
        home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard")));
        // Waits for main to report a copy in progress after the unmount broadcast.
        until(() -> home.copyInProgress);
        // delete succeeds only on an empty folder, and removing it leaves the skipped-to file
        // nowhere to go; the copy must still end.
        assertTrue(backupOf(dst, "Cam").delete());
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        until(() -> !progress.isShowing());
    }

    @Test
    public void cancelStopsAndRemovesThePartialFile() throws Exception {
        missingFirst();
        AlertDialog progress = copy();
        errorAfter(progress);
        // The progress dialog's negative button cancels the run while the error dialog is open.
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> !home.wakeLock.isHeld());
        assertEquals(0, backupOf(dst, "Cam").list().length);
    }

    static void fileSizeLimit(String bytes) throws Exception {
        // prlimit sets the running JVM's file size limit as soft:hard; a zero exit code is
        // required.
        assertEquals(0, new ProcessBuilder("prlimit", "--pid", "" + ProcessHandle.current().pid(), "--fsize=" + bytes)
                .inheritIO().start().waitFor());
    }

    /** Correction on, retry times as given; a 3 MB photo whose copy fails at 1 MB until the limit goes. */
    File failingCopy(String retryTimes) throws Exception {
        // Committed before main starts, since main reads these settings when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefClass10Correction", true).putString("prefClass10RetryDelay", "1")
                .putString("prefClass10RetryTimes", retryTimes).commit();
        src = folder("dcim");
        dst = folder("backup");
        // 3 << 20 is 3 MiB, written before the limit is set.
        File big = put(src, "IMG_0001.jpg", 3 << 20);
        threads();
        start(profile(src + "/", dst + "/"));
        // Soft limit 1 MiB (1048576 bytes) with hard unlimited, so writes past 1 MiB fail and the
        // limit can be lifted again later.
        fileSizeLimit("1048576:unlimited");
        return big;
    }

    /** The card goes away: StopReceiver tells the copy, which takes the news when its write fails. */
    void unmount() throws Exception {
        home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard")));
        until(() -> home.copyInProgress);
        until(() -> !home.copyInProgress);
    }

    @Test
    public void anUnmountDuringTheCopyRetriesAndResumes() throws Exception {
        try {
            File big = failingCopy("3");
            AlertDialog progress = copy();
            unmount();
            // Lifting the limit lets the next retry write the whole file.
            fileSizeLimit("unlimited");
            until(() -> !progress.isShowing());
            assertCopy(big, new File(backupOf(dst, "Cam"), "IMG_0001.jpg"));
        } finally {
            fileSizeLimit("unlimited");
        }
    }

    @Test
    public void skipOrCancelAfterACopyErrorRemovesThePartialFile() throws Exception {
        try {
            // Retry times 0 sends the first write failure straight to the error dialog.
            failingCopy("0");
            put(src, "IMG_0002.jpg", 10);
            for (int button : new int[] {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                File to = folder("to" + button);
                main.profiles.getProfile(0).destPath = to + "/";
                AlertDialog progress = copy();
                AlertDialog error = errorAfter(progress);
                assertEquals(home.getString(R.string.errFileCopyError), shadowOf(error).getMessage().toString());
                error.getButton(button).performClick();
                until(() -> !progress.isShowing());
                // Either way the partial IMG_0001.jpg is gone; skip still copies IMG_0002.jpg.
                assertArrayEquals(button == AlertDialog.BUTTON_NEUTRAL ? new String[] {"IMG_0002.jpg"} : new String[0],
                        backupOf(to, "Cam").list());
            }
        } finally {
            fileSizeLimit("unlimited");
        }
    }

    @Test
    public void retriesStopAfterRetryTimes() throws Exception {
        try {
            failingCopy("1");
            AlertDialog progress = copy();
            // Two unmounts exhaust a retry count of 1.
            unmount();
            unmount();
            until(() -> !progress.isShowing());
            // No error dialog follows: the progress dialog is still the latest.
            assertEquals(progress, dialog());
            // The file is left at exactly 1 << 20 bytes, the soft limit reached before the retries
            // ran out.
            assertEquals(1 << 20, new File(backupOf(dst, "Cam"), "IMG_0001.jpg").length());
        } finally {
            fileSizeLimit("unlimited");
        }
    }
}
