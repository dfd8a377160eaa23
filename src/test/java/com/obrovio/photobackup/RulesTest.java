package com.obrovio.photobackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppCase {

    static List<String> shortNames(List<?> paths) {
        List<String> names = new ArrayList<>();
        for (Object p : paths) names.add(new File((String) p).getParentFile().getName() + "/" + new File((String) p).getName());
        return names;
    }

    @Test
    public void listingsCutByFolderAndFileNumber() throws Exception {
        File src = folder("dcim");
        for (String f : new String[] {"100CANON/IMG_0002.jpg", "101CANON/IMG_0001.jpg", "101CANON/IMG_0003.jpg",
                "102CANON/IMG_0001.jpg", "MISC/IMG_0004.jpg"}) put(src, f, 1);
        startMain();
        Profile p = profile(src + "/", folder("backup") + "/");
        p.folderNumberCont = true;
        p.folderEnd = 3;
        p.folderNumber = 101;
        p.nameCont = true;
        p.nameNumber = 1;
        home.listDirectory(p);
        assertEquals(Arrays.asList("101CANON/IMG_0003.jpg", "102CANON/IMG_0001.jpg"), shortNames(home.listSourceFiles(p)));
        p.nameCont = false;
        assertEquals(Arrays.asList("101CANON/IMG_0001.jpg", "101CANON/IMG_0003.jpg", "102CANON/IMG_0001.jpg"),
                shortNames(home.listSourceFiles(p)));
        p.folderNumber = 103;
        assertEquals(0, home.listSourceFiles(p).size());

        p.folderNumberCont = false;
        home.listDirectory(p);
        List<String> cut = shortNames(home.listFilesRecursive(src + "/", "IMG_", 4, 2));
        cut.sort(null);
        assertEquals(Arrays.asList("101CANON/IMG_0003.jpg", "MISC/IMG_0004.jpg"), cut);
        assertEquals(5, home.listFilesRecursive(src + "/", "IMG_", 4, 0).size());
    }

    @Test
    public void filtersTakeOnlyVisibleEntriesOfTheirKindAndPattern() throws Exception {
        File dir = folder("dcim");
        for (String d : new String[] {"ab123x", "ab119x", "a1234x", ".b123x", "IMG_0002.jpg"}) new File(dir, d).mkdir();
        for (String f : new String[] {"ab125x", "IMG_0001.JPG", "IMG_001.jpg", ".IMG_0003.jpg"}) put(dir, f, 1);
        String[] numbered = dir.list(new FolderNumberFilter(null, 3, 5, 120));
        assertArrayEquals(new String[] {"ab123x"}, numbered);
        String[] all = dir.list(new FolderNumberFilter(null, 0, 0, 0));
        Arrays.sort(all);
        assertArrayEquals(new String[] {"IMG_0002.jpg", "a1234x", "ab119x", "ab123x"}, all);
        assertArrayEquals(all, sorted(dir.list(new DirectoryFilter(null, ""))));
        assertArrayEquals(new String[] {"IMG_0001.JPG"}, dir.list(new LocalFileFilter(null, "(?i)IMG_[0-9]{4}\\.jpg")));
    }

    static String[] sorted(String[] a) {
        Arrays.sort(a);
        return a;
    }

    @Test
    public void smbUrlsSplitIntoTheirParts() {
        assertArrayEquals(new String[] {"dom", "user", "pa-ss", "nas.lan", "4450", "share/dir"},
                SmbUrlParser.parseSmbUrl("smb://dom;user:pa-ss@nas.lan:4450/share/dir/"));
        assertArrayEquals(new String[] {null, null, null, "127.0.0.1", null, "share"},
                SmbUrlParser.parseSmbUrl("smb://127.0.0.1/share/"));
        assertNull(SmbUrlParser.parseSmbUrl("smb://nas/share"));
        assertNull(SmbUrlParser.parseSmbUrl("/mnt/sdcard/"));
    }

    @Test
    public void localeSuffixKeepsTheTranslatedFolders() {
        Locale before = Locale.getDefault();
        String[][] cases = {{"zh", "HK", "zh-rTW"}, {"zh", "CN", "zh-rCN"}, {"ar", "EG", "ar"}, {"en", "US", ""}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[2], main.getLocaleSuffix());
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theRepositoryKeepsEveryFieldAcrossARestart() {
        ProfileRepository repository = new ProfileRepository(RuntimeEnvironment.getApplication());
        Profile p = profile("smb://u:p@nas/share/dcim/", "/sdcard/backup/");
        p.camera = "EOS";
        p.namePrefix = "DSC";
        p.nameDigits = 5;
        p.fileType = "png";
        p.nameCont = true;
        p.nameNumber = 42;
        p.folderNumberCont = true;
        p.folderNumber = 7;
        p.folderStart = 2;
        p.folderEnd = 4;
        repository.replace(0, p);
        repository.insertDefault();
        repository.remove(1);
        repository.setNameNumber(p.profileId, 43);
        repository = new ProfileRepository(RuntimeEnvironment.getApplication());
        assertEquals(1, repository.getCount());
        Profile q = repository.getProfile(0);
        assertEquals(Arrays.asList(p.profileId, "Cam", "EOS", "DSC", 5, "png", "smb://u:p@nas/share/dcim/", "/sdcard/backup/",
                true, 43, true, 7, 2, 4), Arrays.asList(q.profileId, q.name, q.camera, q.namePrefix, q.nameDigits, q.fileType,
                q.srcPath, q.destPath, q.nameCont, q.nameNumber, q.folderNumberCont, q.folderNumber, q.folderStart, q.folderEnd));
    }
}
