/*
 * Checks both forms of VisitorMode.isVisitorMode. The one-argument form is true only while the
 * state setting equals 1, so unset, 2 and 0 are all off. The number form also requires the number
 * to be in the private contacts list, and matches numbers written in different formats.
 */
package com.oppo.vistormode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.Settings;

import com.android.providers.contacts.PrivateContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitorModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the same state setting that the main screen's switch writes.
     */
    private void setMode(int state) {
        Settings.System.putInt(app.getContentResolver(), VisitorMode.VISTOR_MODE_STATE, state);
    }

    @Test
    public void visitorModeIsOnOnlyWhileTheSettingIsOne() {
        assertFalse(VisitorMode.isVisitorMode(app));
        setMode(1);
        assertTrue(VisitorMode.isVisitorMode(app));
        setMode(2);
        assertFalse(VisitorMode.isVisitorMode(app));
        setMode(0);
        assertFalse(VisitorMode.isVisitorMode(app));
    }

    @Test
    public void aNumberIsPrivateInVisitorModeWhenTheListHoldsItInAnyFormat() {
        // Registers the private contacts provider so that the inserts and lookups below reach it.
        Robolectric.setupContentProvider(PrivateContactsProvider.class, PrivateContactsProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("number", "+1 650-555-1234");
        app.getContentResolver().insert(VisitorMode.PrivateContactsColumns.PRIVATE_LIST_DATA_CONTENT_URI, row);
        // put replaces the number in the reused row, so the second insert stores a different
        // number.
        row.put("number", "020 7946 0018");
        app.getContentResolver().insert(VisitorMode.PrivateContactsColumns.PRIVATE_LIST_DATA_CONTENT_URI, row);

        // A listed number still counts as not private while the mode is off.
        assertFalse("not in visitor mode", VisitorMode.isVisitorMode(app, "6505551234"));
        setMode(1);
        // Both lookups use formats different from the stored ones, with parentheses or a country
        // code in place of the leading 0.
        assertTrue(VisitorMode.isVisitorMode(app, "(650) 555-1234"));
        assertTrue(VisitorMode.isVisitorMode(app, "+44 20 7946 0018"));
        // A number with different digits does not match either entry.
        assertFalse(VisitorMode.isVisitorMode(app, "650 555 9999"));
    }

    @Test
    public void withNoPrivateListNoNumberIsPrivate() {
        // No provider is registered in this test, and the lookup gives false.
        setMode(1);
        assertFalse(VisitorMode.isVisitorMode(app, "6505551234"));
    }
}
