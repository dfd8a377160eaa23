package com.obrovio.photobackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ProfileManagerTest extends AppCase {
    profile_manager editor;
    Intent opened;

    /** main with `count` profiles, then the profile manager opened from its Profile menu item. */
    void open(int count) {
        startMain();
        while (main.profiles.getCount() < count) main.profiles.insertDefault();
        menu(home, R.id.mnuProfile);
        opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(profile_manager.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(opened, 0).activityInfo.name);
        editor = Robolectric.buildActivity(profile_manager.class, opened).setup().get();
        idle();
    }

    String field(int id) {
        return text(editor, id);
    }

    void type(int id, String text) {
        ((EditText) view(editor, id)).setText(text);
    }

    Spinner spinner(int id) {
        return view(editor, id);
    }

    void pick(int spinner, int position) {
        spinner(spinner).setSelection(position);
        idle();
    }

    @Test
    public void theEditorShowsAndPicksProfilesAndKeepsItsFieldsInStep() {
        open(2);
        Profile first = main.profiles.getProfile(0), second = main.profiles.getProfile(1);
        assertEquals(first.name, spinner(R.id.spnProfileList).getSelectedItem());
        assertEquals(first.name, field(R.id.edtName));
        assertEquals(first.srcPath, field(R.id.edtSrcPath));
        assertEquals(first.destPath, field(R.id.edtDstPath));
        assertEquals("jpg", spinner(R.id.spnFileType).getSelectedItem());
        assertEquals(4, spinner(R.id.spnFileDigit).getSelectedItemPosition());
        pick(R.id.spnProfileList, 1);
        assertEquals(second.name, field(R.id.edtName));
        assertEquals(1, (int) editor.selectedProfile);

        assertFalse(view(editor, R.id.edtFileNumber).isEnabled());
        view(editor, R.id.chkFileDigitCont).performClick();
        assertTrue(view(editor, R.id.edtFileNumber).isEnabled());
        view(editor, R.id.chkFolderNumber).performClick();
        assertTrue(view(editor, R.id.edtFolderNumber).isEnabled() && spinner(R.id.spnFolderNbrEnd).isEnabled());
        view(editor, R.id.chkFolderNumber).performClick();
        assertFalse(view(editor, R.id.edtFolderNumber).isEnabled() || spinner(R.id.spnFolderNbrStart).isEnabled());

        pick(R.id.spnFileDigit, 2);
        assertEquals(2, editor.fileDigitIndex);
        pick(R.id.spnFolderNbrStart, 4);
        assertEquals(4, spinner(R.id.spnFolderNbrEnd).getSelectedItemPosition());
        pick(R.id.spnFolderNbrEnd, 2);
        assertEquals(2, spinner(R.id.spnFolderNbrStart).getSelectedItemPosition());
    }

    @Test
    public void newProfileAddsADefaultAndShowsIt() {
        open(1);
        menu(editor, R.id.mnuProfileNew);
        assertEquals(2, main.profiles.table.getRowCount());
        assertEquals(1, spinner(R.id.spnProfileList).getSelectedItemPosition());
        assertEquals(main.profiles.getProfile(1).name, field(R.id.edtName));
        assertFalse(editor.progressDialog.isShowing());
    }

    @Test
    public void updateRefusesMistakesWithTheirMessageAndOtherwiseSaves() {
        open(2);
        String other = main.profiles.getProfile(1).name;
        view(editor, R.id.chkFileDigitCont).performClick();
        view(editor, R.id.chkFolderNumber).performClick();
        pick(R.id.spnFileDigit, 2);
        pick(R.id.spnFolderNbrEnd, 1);
        String[][] cases = {
            {other, "/a/", "/b/", "7", "12", "errProfileDuplicate"},
            {"Cam", "/a", "/b/", "7", "12", "errProfileInvalidPath"},
            {"Cam", "/a/", "", "7", "12", "errProfileInvalidPath"},
            {"Cam", "/a/", "/b/", "100", "12", "errProfileInvalidNumber"},
            {"Cam", "/a/", "/b/", "", "12", "errProfileInvalidNumber"},
            {"Cam", "/a/", "/b/", "7", "123", "errProfileInvalidNumber"}};
        Context app = RuntimeEnvironment.getApplication();
        for (String[] c : cases) {
            type(R.id.edtName, c[0]);
            type(R.id.edtSrcPath, c[1]);
            type(R.id.edtDstPath, c[2]);
            type(R.id.edtFileNumber, c[3]);
            type(R.id.edtFolderNumber, c[4]);
            menu(editor, R.id.mnuProfileUpdate);
            int message = app.getResources().getIdentifier(c[5], "string", app.getPackageName());
            assertEquals(c[5], app.getString(message), ShadowToast.getTextOfLatestToast());
        }
        type(R.id.edtFileNumber, "99");
        type(R.id.edtFolderNumber, "10");
        ShadowToast.reset();
        menu(editor, R.id.mnuProfileUpdate);
        assertEquals(0, ShadowToast.shownToastCount());
        Profile saved = new ProfileRepository(app).getProfile(0);
        assertEquals(Arrays.asList("Cam", "/a/", "/b/", 2, 99, 1, 2, 10), Arrays.asList(saved.name, saved.srcPath,
                saved.destPath, saved.nameDigits, saved.nameNumber, saved.folderStart, saved.folderEnd, saved.folderNumber));
    }

    @Test
    public void deleteRemovesTheSelectedProfileButNeverTheLast() {
        open(2);
        home.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals(1, home.selectedProfile);
        int firstId = main.profiles.getProfile(0).profileId;
        pick(R.id.spnProfileList, 1);
        menu(editor, R.id.mnuProfileDef);
        menu(editor, R.id.mnuProfileDel);
        assertEquals(1, main.profiles.table.getRowCount());
        assertEquals(main.profiles.getProfile(0).name, field(R.id.edtName));
        shadowOf(home).callOnActivityResult(home.REQUEST_PROFILE, Activity.RESULT_OK, null);
        idle();
        assertEquals(0, home.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(0, home.selectedProfile);
        assertEquals(firstId, editor.getSharedPreferences("photobackup", Activity.MODE_PRIVATE).getInt("prefProfileDefault", 0));
        menu(editor, R.id.mnuProfileDel);
        assertEquals(1, main.profiles.table.getRowCount());
    }

    @Test
    public void setDefaultMakesMainOpenOnIt() {
        open(2);
        pick(R.id.spnProfileList, 1);
        menu(editor, R.id.mnuProfileDef);
        String name = main.profiles.getProfile(1).name;
        startMain();
        assertEquals(1, home.selectedProfile);
        assertEquals(1, home.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(name, home.profileAdapter.getItem(1));
    }

    @Test
    public void browseButtonsFillTheFieldsFromTheFolderPicker() {
        File dcim = folder("dcim");
        new File(dcim, "100CANON").mkdir();
        new File(dcim, "101CANON").mkdir();
        new File(dcim, ".thumbnails").mkdir();
        open(1);
        type(R.id.edtSrcPath, dcim + "/");
        view(editor, R.id.btnSrcSel).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        OpenFileDialog picker = Robolectric.buildActivity(OpenFileDialog.class, started.intent).setup().get();
        assertEquals(Arrays.asList("..", "100CANON", "101CANON"), items(picker.listAdapter));
        ListView list = view(picker, R.id.lstDirectory);
        shadowOf(list).performItemClick(2);
        assertEquals(dcim + "/101CANON/", picker.pathView.getText().toString());
        assertEquals(Arrays.asList(".."), items(picker.listAdapter));
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        view(picker, R.id.btnSelectPath).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(dcim.getParent() + "/", field(R.id.edtSrcPath));

        view(editor, R.id.btnDstSel).performClick();
        started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/b/"));
        assertEquals("/b/", field(R.id.edtDstPath));
    }

    @Test
    public void backAfterAChangeMakesMainReload() {
        File dcim = folder("dcim");
        open(1);
        type(R.id.edtSrcPath, dcim + "/");
        type(R.id.edtDstPath, folder("backup") + "/");
        menu(editor, R.id.mnuProfileUpdate);
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(home).callOnActivityResult(home.REQUEST_PROFILE, Activity.RESULT_OK, null);
        idle();
        assertEquals(dcim + "/", text(home, R.id.tvSrcPath));
    }
}
