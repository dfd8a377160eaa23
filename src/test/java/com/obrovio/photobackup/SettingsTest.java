package com.obrovio.photobackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SettingsTest extends AppCase {

    @Test
    public void settingsRefuseNonIntegerDelaysAndApplyOnReturn() {
        startMain();
        menu(home, R.id.mnuPref);
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Preferences screen = Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("prefClass10Correction")).setChecked(true);
        String[][] entries = {{"prefClass10UnmountDelay", "1.5", "2"}, {"prefClass10RetryDelay", "", "-4"}};
        for (String[] e : entries) {
            EditTextPreference delay = (EditTextPreference) fragment.findPreference(e[0]);
            assertFalse(delay.getOnPreferenceChangeListener().onPreferenceChange(delay, e[1]));
            assertTrue(delay.getOnPreferenceChangeListener().onPreferenceChange(delay, e[2]));
            delay.setText(e[2]);
        }
        ((EditTextPreference) fragment.findPreference("prefClass10RetryTimes")).setText("5");
        shadowOf(home).receiveResult(started.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(home.correctionEnabled);
        assertEquals(2, home.unmountDelay);
        assertEquals(-4, home.retryDelay);
        assertEquals(5, home.retryTimes);
    }
}
