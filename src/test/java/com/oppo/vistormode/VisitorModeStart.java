package com.oppo.vistormode;

import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.android.providers.contacts.PrivateContactsProvider;
import com.oppo.launcher.LauncherSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: registers the stand-in providers of the other apps, launches the main screen under
 * Robolectric as the system would, prints each entry and writes a picture of the screen to
 * target/visitor-mode.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitorModeStart {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(LauncherSettingsProvider.class, LauncherSettingsProvider.AUTHORITY);
        Robolectric.setupContentProvider(PrivateContactsProvider.class, PrivateContactsProvider.AUTHORITY);
        VisitorModeActivity activity = Robolectric.buildActivity(VisitorModeActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference entry = screen.getPreference(i);
            System.out.println(entry.getSummary() == null ? entry.getTitle()
                    : entry.getTitle() + ": " + entry.getSummary());
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/visitor-mode.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/visitor-mode.png");
    }
}
