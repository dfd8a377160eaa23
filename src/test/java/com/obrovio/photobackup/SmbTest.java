package com.obrovio.photobackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Against Debian's samba, started here on 127.0.0.1 with a private smb.conf. */
public class SmbTest extends AppCase {
    static final String SHARE = "smb://smbtest:secret123@127.0.0.1/share/";
    static File root, share;
    static Process smbd;

    static void sh(String command) throws Exception {
        assertEquals(command, 0, new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor());
    }

    @BeforeClass
    public static void startSamba() throws Exception {
        root = Files.createTempDirectory("smb").toFile();
        share = new File(root, "share");
        for (String d : new String[] {"lock", "state", "cache", "pid", "private", "ncalrpc", "log"}) new File(root, "run/" + d).mkdirs();
        share.mkdirs();
        String r = root.getPath();
        Files.write(new File(root, "smb.conf").toPath(), String.join("\n", "[global]",
                "workgroup = WORKGROUP", "server role = standalone server", "interfaces = 127.0.0.1",
                "bind interfaces only = yes", "smb ports = 445", "disable netbios = yes", "server min protocol = NT1",
                "lock directory = " + r + "/run/lock", "state directory = " + r + "/run/state",
                "cache directory = " + r + "/run/cache", "pid directory = " + r + "/run/pid",
                "private dir = " + r + "/run/private", "ncalrpc dir = " + r + "/run/ncalrpc",
                "passdb backend = tdbsam:" + r + "/run/private/passdb.tdb", "log file = " + r + "/run/log/smbd.log",
                "load printers = no", "printcap name = /dev/null", "disable spoolss = yes",
                "rpc start on demand helpers = no", "[share]", "path = " + share, "read only = no", "").getBytes());
        sh("id smbtest >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin -d /nonexistent smbtest");
        sh("chmod 755 " + r + " && printf 'secret123\\nsecret123\\n' | smbpasswd -c " + r + "/smb.conf -s -a smbtest >/dev/null");
        smbd = new ProcessBuilder("smbd", "--foreground", "--configfile=" + r + "/smb.conf")
                .redirectErrorStream(true).redirectOutput(new File(r, "run/log/smbd.out")).start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("127.0.0.1", 445)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        smbd.destroy();
        smbd.waitFor();
        sh("rm -rf " + root);
    }

    /** A folder in the share that the share's user may write. */
    static File shared(String name) throws Exception {
        File f = new File(share, name);
        f.mkdirs();
        sh("chown -R smbtest " + share);
        return f;
    }

    @Test
    public void backupToAnSmbDestination() throws Exception {
        File src = folder("dcim");
        File photo = put(src, "100CANON/IMG_0001.jpg", 50000);
        File dst = shared("backup");
        startMain();
        load(profile(src + "/", SHARE + "backup/"));
        view(home, R.id.btnCopy).performClick();
        idle();
        assertCopy(photo, new File(backupOf(dst, "Cam"), "IMG_0001.jpg"));
    }

    @Test
    public void aShareThatFailsTheNameCheckEndsInTheErrorDialog() throws Exception {
        File src = folder("dcim");
        Files.createSymbolicLink(new File(src, "IMG_0001.jpg").toPath(), new File(src, "gone").toPath());
        put(src, "IMG_0002.jpg", 10);
        File dst = shared("locked");
        threads();
        startMain();
        load(profile(src + "/", SHARE + "locked/"));
        view(home, R.id.btnCopy).performClick();
        AlertDialog progress = dialog();
        until(() -> dialog() != progress);
        sh("chmod 0 " + backupOf(dst, "Cam"));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        until(() -> dialog().isShowing() && home.getString(R.string.errFileCopyError).equals(shadowOf(dialog()).getMessage().toString()));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> !progress.isShowing());
    }

    @Test
    public void anSmbSourceListsItsFoldersAndFiles() throws Exception {
        File camera = shared("camera");
        put(camera, "100CANON/IMG_0001.jpg", 10);
        put(camera, "IMG_0002.jpg", 10);
        put(camera, "IMG_0003.png", 10);
        put(camera, ".hidden/x", 10);
        startMain();
        load(profile(SHARE + "camera/", folder("backup") + "/"));
        ListView list = view(home, R.id.lstSrcFileList);
        assertEquals(Arrays.asList("[100CANON]", "IMG_0002.jpg"), items(list.getAdapter()));
    }

    @Test
    public void theFolderPickerWalksAShare() throws Exception {
        shared("camera/100CANON");
        shared("backup");
        threads();
        Intent start = new Intent().putExtra("path", SHARE);
        OpenFileDialog picker = Robolectric.buildActivity(OpenFileDialog.class, start).setup().get();
        until(() -> picker.listAdapter.getCount() == 2);
        assertEquals(Arrays.asList("backup", "camera"), items(picker.listAdapter));
        ListView list = view(picker, R.id.lstDirectory);
        shadowOf(list).performItemClick(1);
        until(() -> picker.listAdapter.getCount() == 2 && "..".equals(picker.listAdapter.getItem(0)));
        assertEquals(Arrays.asList("..", "100CANON"), items(picker.listAdapter));
        view(picker, R.id.btnSelectPath).performClick();
        assertEquals(SHARE + "camera/", shadowOf(picker).getResultIntent().getStringExtra("path"));
    }
}
