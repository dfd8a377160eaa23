/*
 * Edits the backup profiles held in main.profiles. onCreate looks up the views, fills the
 * spinners, loads the first profile into the form and attaches listeners that receive this
 * activity. The options menu checks the form and hands add, update and delete work to background
 * tasks while a non-cancelable progress dialog is shown. It also stores the default profile id in
 * shared preferences and opens help. The dataChanged flag, set by the add, update and delete
 * items, decides the result returned when the user presses back. onCreate's order matters: the
 * layout must exist before the lookups, and the adapters must be set before loadProfile chooses
 * spinner positions.
 */
package com.obrovio.photobackup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/** Profile editor
*/

public class profile_manager extends ActionBarActivity {

    Spinner profileSpinner;
    EditText nameEdit, cameraEdit, filePrefixEdit;
    EditText srcPathEdit, dstPathEdit, fileNumberEdit, folderNumberEdit;
    Button srcSelectButton, dstSelectButton;
    Spinner fileDigitSpinner, fileTypeSpinner, folderStartSpinner, folderEndSpinner;
    CheckBox fileDigitContCheck, folderNumberCheck;
    /**
     * Index into main.profiles of the profile being edited; onCreate starts it at 0, and the
     * default-profile menu item reads it.
     */
    protected Integer selectedProfile;
    /**
     * Mirrors the nameDigits value of the most recently loaded profile.
     */
    int fileDigitIndex;
    protected ArrayAdapter profileAdapter;
    /**
     * Becomes true once an add, update or delete item is chosen, even if that action is later
     * rejected or skipped.
     */
    boolean dataChanged = false;
    ProgressDialog progressDialog;
    protected String dialogTitle;

    /**
     * Copies a profile into the form. The enabled state of the number fields follows the
     * checkboxes it has just set. For example, with the folder box unchecked, the folder number
     * and both position spinners are disabled.
     */
    final void loadProfile(Profile profile) {
        nameEdit.setText(profile.name, TextView.BufferType.NORMAL);
        cameraEdit.setText(profile.camera, TextView.BufferType.NORMAL);
        filePrefixEdit.setText(profile.namePrefix, TextView.BufferType.NORMAL);
        srcPathEdit.setText(profile.srcPath, TextView.BufferType.NORMAL);
        dstPathEdit.setText(profile.destPath, TextView.BufferType.NORMAL);
        // nameDigits is used directly as a spinner position, so it must lie within the
        // pref_filedigits list.
        fileDigitSpinner.setSelection(profile.nameDigits);
        fileDigitIndex = profile.nameDigits;
        ArrayAdapter adapter = (ArrayAdapter) fileTypeSpinner.getAdapter();
        // ArrayAdapter.getPosition returns -1 when the file type is not in the spinner's list.
        fileTypeSpinner.setSelection(adapter.getPosition(profile.fileType));
        fileDigitContCheck.setChecked(profile.nameCont);
        fileNumberEdit.setText(Integer.toString(profile.nameNumber));
        if (fileDigitContCheck.isChecked())
            fileNumberEdit.setEnabled(true); else
            fileNumberEdit.setEnabled(false);
        folderNumberCheck.setChecked(profile.folderNumberCont);
        // Folder positions are stored 1-based, but spinner positions are 0-based: folderStart 3
        // selects position 2.
        folderStartSpinner.setSelection(profile.folderStart - 1);
        folderEndSpinner.setSelection(profile.folderEnd - 1);
        folderNumberEdit.setText(Integer.toString(profile.folderNumber));
        if (folderNumberCheck.isChecked()) {
            folderNumberEdit.setEnabled(true);
            folderStartSpinner.setEnabled(true);
            folderEndSpinner.setEnabled(true);
        } else {
            folderNumberEdit.setEnabled(false);
            folderStartSpinner.setEnabled(false);
            folderEndSpinner.setEnabled(false);
        }
    }

    /**
     * The text must be all digits and its value must be below 10^digits. With digits 3, "0999"
     * passes because 999 < 1000, while "1000", "" and "-5" fail. Parsing as a Double keeps long
     * digit strings from throwing during the comparison.
     */
    private static boolean isValidNumber(String numberString, int digits) {
        return (numberString.matches("[0-9]+") &&                   /* must be a non-negative number */
                (Double.valueOf(numberString) < Math.pow(10.0, digits)));
    }

    /**
     * An empty path fails; "/sdcard/DCIM/" passes and "/sdcard/DCIM" fails.
     */
    private static boolean endsWithSlash(String path) { /* must end with a slash */
        return (path.length() > 0 && path.substring(path.length()-1).equalsIgnoreCase("/"));
    }

    /**
     * Request code 1 fills the source path and code 2 fills the destination path; other codes and
     * results other than RESULT_OK leave the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Get path from a child activity with directory selection buttons
        if ((requestCode == 1) || (requestCode == 2))
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String path = extras.getString("path");
                if (requestCode == 1) srcPathEdit.setText(path);
                else dstPathEdit.setText(path);
            }
    }

    /**
     * Reports RESULT_OK to the caller if any add, update or delete item was chosen during this
     * visit, otherwise RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        if (dataChanged) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile); // Must be placed before view references

        try {   // Get references to views
            profileSpinner = (Spinner) findViewById(R.id.spnProfileList);
            nameEdit = (EditText) findViewById(R.id.edtName);
            cameraEdit = (EditText) findViewById(R.id.edtCamera);
            filePrefixEdit = (EditText) findViewById(R.id.edtFilePrefix);
            srcPathEdit = (EditText) findViewById(R.id.edtSrcPath);
            dstPathEdit = (EditText) findViewById(R.id.edtDstPath);
            fileDigitSpinner = (Spinner) findViewById(R.id.spnFileDigit);
            fileTypeSpinner = (Spinner) findViewById(R.id.spnFileType);
            fileDigitContCheck = (CheckBox) findViewById(R.id.chkFileDigitCont);
            fileNumberEdit = (EditText) findViewById(R.id.edtFileNumber);
            folderStartSpinner = (Spinner) findViewById(R.id.spnFolderNbrStart);
            folderEndSpinner = (Spinner) findViewById(R.id.spnFolderNbrEnd);
            folderNumberCheck = (CheckBox) findViewById(R.id.chkFolderNumber);
            folderNumberEdit = (EditText) findViewById(R.id.edtFolderNumber);
            srcSelectButton = (Button) findViewById(R.id.btnSrcSel);
            dstSelectButton = (Button) findViewById(R.id.btnDstSel);
        } catch (Throwable e) {
            // A lookup failure stops here with its cause
            throw new RuntimeException(e);
        }

        // Profile list
        profileAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, main.profiles.profileNames);
        // The profile spinner is backed directly by main.profiles.profileNames.
        profileAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(profileAdapter);

        // file name digit count list;
        String[] fileDigitList = getResources().getStringArray(R.array.pref_filedigits);
        ArrayAdapter<String> fileDigitAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, fileDigitList);
        fileDigitAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fileDigitSpinner.setAdapter(fileDigitAdapter);
        // Reset here, then overwritten by loadProfile a few steps later.
        fileDigitIndex = 0;

        // Folder number position list, shared by the start and end spinners
        String[] folderNumPosList = getResources().getStringArray(R.array.pref_foldernumpos);
        ArrayAdapter<String> folderNumPosAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, folderNumPosList);
        folderNumPosAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both position spinners share one adapter, so they offer the same list of positions.
        folderStartSpinner.setAdapter(folderNumPosAdapter);
        folderEndSpinner.setAdapter(folderNumPosAdapter);

        selectedProfile = 0;
        // Must run after all spinner adapters are set, because loadProfile selects positions in
        // them.
        loadProfile(main.profiles.getProfile(selectedProfile));
        dialogTitle = getResources().getString(R.string.strProfileManager);

        // Assign listeners
        profileSpinner.setOnItemSelectedListener(new ProfileSpinnerListener(this));
        fileDigitContCheck.setOnCheckedChangeListener(new FileDigitContCheckListener(this));
        folderNumberCheck.setOnCheckedChangeListener(new FolderNumberCheckListener(this));
        fileDigitSpinner.setOnItemSelectedListener(new FileDigitSpinnerListener(this));
        folderStartSpinner.setOnItemSelectedListener(new FolderStartSpinnerListener(this));
        folderEndSpinner.setOnItemSelectedListener(new FolderEndSpinnerListener(this));
        srcSelectButton.setOnClickListener(new SrcSelectClickListener(this));
        dstSelectButton.setOnClickListener(new DstSelectClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {

            // The progress dialog is indeterminate and not cancelable; an AddProfileTask is
            // started with an empty string as its argument.
            case R.id.mnuProfileNew:
                dataChanged = true;
                progressDialog = ProgressDialog.show(profile_manager.this, dialogTitle,
                        getResources().getString(R.string.profileDlgAdd), true, false);
                new AddProfileTask(profile_manager.this).execute("");
                return true;

            case R.id.mnuProfileDef:
                // Saves the selected profile's profileId in the app's private preferences; commit
                // writes it before returning.
                SharedPreferences.Editor sharedPrefEditor =
                        getSharedPreferences(getResources().getString(R.string.dbApp),
                                MODE_PRIVATE).edit();
                sharedPrefEditor.putInt(
                        getResources().getString(R.string.prefProfileDefKey),
                        main.profiles.getProfile(selectedProfile).profileId);
                sharedPrefEditor.commit();
                return true;

            case R.id.mnuProfileUpdate:
                // dataChanged is set before any check, so a rejected update still makes back
                // return RESULT_OK.
                dataChanged = true;
                Profile updateProfile = new Profile();
                updateProfile.name = nameEdit.getText().toString();
                // A duplicate name is rejected only when it differs from the currently selected
                // profile's name, so keeping the same name is allowed.
                if ((!profileSpinner.getSelectedItem().equals(updateProfile.name))
                        && (main.profiles.profileNames.contains(updateProfile.name))) {
                    // Profile name already exists
                    Toast.makeText(profile_manager.this,
                            getResources().getString(R.string.errProfileDuplicate), Toast.LENGTH_LONG).show();
                    return true;
                }
                updateProfile.camera = cameraEdit.getText().toString();
                updateProfile.namePrefix = filePrefixEdit.getText().toString();
                updateProfile.srcPath = srcPathEdit.getText().toString();
                // Each failed check shows a toast and returns without starting a task, leaving the
                // form as it is.
                if (!endsWithSlash(updateProfile.srcPath)) {
                    Toast.makeText(profile_manager.this,
                            getResources().getString(R.string.errProfileInvalidPath), Toast.LENGTH_LONG).show();
                    return true;
                }
                updateProfile.destPath = dstPathEdit.getText().toString();
                if (!endsWithSlash(updateProfile.destPath)) {
                    Toast.makeText(profile_manager.this,
                            getResources().getString(R.string.errProfileInvalidPath), Toast.LENGTH_LONG).show();
                    return true;
                }
                // For an ArrayAdapter the item id equals the position, so the digit count is the
                // spinner index.
                updateProfile.nameDigits = (int) fileDigitSpinner.getSelectedItemId();
                updateProfile.fileType = (String) fileTypeSpinner.getSelectedItem();
                updateProfile.nameCont = fileDigitContCheck.isChecked();
                // When the continuation box is unchecked, the number is not checked and nameNumber
                // is left as the new Profile has it.
                if (updateProfile.nameCont) {
                    if (isValidNumber(fileNumberEdit.getText().toString(), updateProfile.nameDigits)) {
                        updateProfile.nameNumber = Integer.valueOf(fileNumberEdit.getText().toString());
                    } else {
                        Toast.makeText(profile_manager.this,
                                getResources().getString(R.string.errProfileInvalidNumber), Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                updateProfile.folderNumberCont = folderNumberCheck.isChecked();
                if (updateProfile.folderNumberCont) {
                    // Converts back to 1-based positions. Example: positions 2 and 5 give
                    // folderStart 3, folderEnd 6 and a width of 4, so the folder number must be
                    // below 10000.
                    updateProfile.folderStart = (int) folderStartSpinner.getSelectedItemId() + 1; /* 0 based */
                    updateProfile.folderEnd = (int) folderEndSpinner.getSelectedItemId() + 1;
                    if (isValidNumber(folderNumberEdit.getText().toString(), updateProfile.folderEnd - updateProfile.folderStart + 1)) {
                        updateProfile.folderNumber = Integer.valueOf(folderNumberEdit.getText().toString());
                    } else {
                        Toast.makeText(profile_manager.this,
                                getResources().getString(R.string.errProfileInvalidNumber), Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
                // The task is started only after every check has passed.
                progressDialog = ProgressDialog.show(profile_manager.this, dialogTitle,
                        getResources().getString(R.string.profileDlgUpdate), true, false);
                new ProfileUpdateTask(profile_manager.this).execute(updateProfile);
                return true;

            case R.id.mnuProfileDel:
                // the last remaining profile cannot be deleted
                dataChanged = true;
                // A delete is started only when more than one profile exists; otherwise the item
                // does nothing except set dataChanged.
                if (main.profiles.count > 1) {
                    progressDialog = ProgressDialog.show(profile_manager.this, dialogTitle,
                            getResources().getString(R.string.profileDlgDel), true, false);
                    // Passes the spinner's selected position as the index of the profile to
                    // delete.
                    new ProfileDeleteTask(profile_manager.this).execute((int) profileSpinner.getSelectedItemId());
                }
                return true;

            case R.id.mnuHelp:
                // The help viewer is started through its custom action string.
                Intent intent = new Intent("com.obrovio.photobackup.DOCVIEW");
                Bundle b = new Bundle();
                String suffix = main.getLocaleSuffix();
                // The document path gets a "-" and the locale suffix only when the suffix is
                // non-empty: suffix "de" gives "html-de/…", while an empty suffix gives "html/…".
                b.putString("docname", "html" + ((suffix.length() > 0) ? "-" : "") + suffix + "/" +
                        getResources().getString(R.string.fileHelpProfile));
                intent.putExtras(b);
                startActivity(intent);
                return true;

            default:
                // Menu items not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }
}
