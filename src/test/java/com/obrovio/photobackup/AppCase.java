/*
 * Base for the Robolectric tests: it drives the main activity, its menu and dialogs as a user
 * would, writes real files under a per-test temporary folder, and makes AsyncTasks run inline by
 * default so one idle() finishes a whole load.
 */
package com.obrovio.photobackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps: AsyncTasks run inline unless a test asks for threads; real files in tmp. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    main home;

    @Before
    public void inline() {
        // Inline execution runs doInBackground at once; results are posted to the main looper and
        // land on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** For tasks that wait on a dialog: run them on their own threads. */
    static void threads() {
        // A cached pool lets a task block on a dialog's latch while the test thread keeps pressing
        // buttons.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 passes of 10 ms, about ten seconds, idling the main looper each time so
        // posted callbacks can flip the condition.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    main startMain() {
        // setup drives create, start and resume; the idle then runs the posted profile load.
        home = Robolectric.buildActivity(main.class).setup().get();
        idle();
        return home;
    }

    /** Picks a menu item as the user does: from the activity's own menu. */
    static boolean menu(Activity activity, int id) {
        // A fresh menu per call, filled by the activity's own onCreateOptionsMenu, so only items
        // it really adds can be found.
        Menu m = new RoboMenu(activity);
        activity.onCreateOptionsMenu(m);
        boolean done = activity.onOptionsItemSelected(m.findItem(id));
        idle();
        return done;
    }

    @SuppressWarnings("unchecked")
    static <T extends android.view.View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    static File put(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        // Creates parents so names like 100CANON/IMG_0007.jpg work.
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeded with the name's hash, so a name always gets the same bytes and copies can be
        // compared byte for byte.
        new Random(name.hashCode()).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    File folder(String name) {
        File f = new File(tmp.getRoot(), name);
        f.mkdirs();
        return f;
    }

    /** A profile that backs src up into dst. */
    static Profile profile(String src, String dst) {
        Profile p = new Profile();
        p.name = "Cam";
        p.srcPath = src;
        p.destPath = dst;
        return p;
    }

    /** Stores p as the current profile and refreshes the main screen. */
    void load(Profile p) {
        // Replaces the profile at the selected index, then the refresh item reloads the screen
        // from it.
        main.profiles.replace(home.selectedProfile, p);
        menu(home, R.id.mnuRefresh);
    }

    static List<String> items(ListAdapter adapter) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) list.add((String) adapter.getItem(i));
        return list;
    }

    /** The one time-stamped folder the backup made under dst. */
    static File backupOf(File dst, String name) {
        // A backup folder is the profile name, a dash and twelve digits; exactly one must exist.
        File[] made = dst.listFiles(f -> f.isDirectory() && f.getName().matches(name + "-\\d{12}"));
        assertEquals(1, made.length);
        return made[0];
    }

    static void assertCopy(File a, File b) throws Exception {
        assertTrue(b + " missing", b.isFile());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath())));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
