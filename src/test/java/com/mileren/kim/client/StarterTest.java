/*
 * Checks Starter's outcomes under Robolectric. With ACTION_RUN it starts android.app.Activity and
 * finishes. With a launcher activity installed through Launch.installKim, it starts that activity
 * with ACTION_RUN, FLAG_ACTIVITY_NEW_TASK and an appname extra, and finishes. Otherwise it stays
 * open on a download screen whose background tap opens BuildConfig.url. The remaining tests vary
 * the screen size and language qualifiers. downloadScreen first asserts that nothing was started,
 * then returns the layout under android.R.id.content.
 */
package com.mileren.kim.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    @Test
    public void actionRunStartsTheClassNamedInTheAsset() {
        Starter starter = Robolectric.buildActivity(Starter.class, new Intent(Intent.ACTION_RUN)).setup().get();

        Intent started = shadowOf(starter).getNextStartedActivity();
        assertEquals("android.app.Activity", started.getComponent().getClassName());
        assertTrue(starter.isFinishing());
    }

    @Test
    public void handsOffToTheInstalledKimApp() {
        // Robolectric gives every test a fresh package manager, so this install does not carry
        // over into the other tests.
        Launch.installKim("com.pocoyo.house");
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();

        Intent started = shadowOf(starter).getNextStartedActivity();
        assertEquals(Intent.ACTION_RUN, started.getAction());
        assertEquals("com.pocoyo.house", started.getComponent().getPackageName());
        assertEquals("com.mileren.kim.app.Activity.Drawer", started.getComponent().getClassName());
        // The flags are compared with assertEquals, so no flag other than FLAG_ACTIVITY_NEW_TASK
        // may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // The extra carries this app's own package name.
        assertEquals("com.mileren.kim.client", started.getStringExtra("appname"));
        assertTrue(starter.isFinishing());
    }

    @Test
    public void handsOffToTheDebugPackageWhenOnlyItIsInstalled() {
        // Only the .debug package exists here, so the hand-off has to go to it.
        Launch.installKim("com.pocoyo.house.debug");
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();

        Intent started = shadowOf(starter).getNextStartedActivity();
        assertEquals("com.pocoyo.house.debug", started.getComponent().getPackageName());
        assertTrue(starter.isFinishing());
    }

    @Test
    public void withoutKimShowsTheDownloadScreenWhoseTapOpensTheStore() {
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
        ViewGroup layout = downloadScreen(starter);
        // The icon size comes from this pixel height: on a display 800 pixels high, the expected
        // width is 800 / 6 = 133 by integer division.
        int height = starter.getWindowManager().getDefaultDisplay().getHeight();

        assertFalse(starter.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, starter.getRequestedOrientation());
        assertEquals(height / 6, layout.getChildAt(1).getLayoutParams().width);
        TextView name = (TextView) layout.getChildAt(2);
        assertEquals("Kim Partner", name.getText().toString());
        // Color.rgb sets full alpha, so the name text must be drawn opaque.
        assertEquals(Color.rgb(0, 168, 231), name.getCurrentTextColor());

        // Child 0 is the background image, and clicking it is expected to open the store.
        layout.getChildAt(0).performClick();
        Intent store = shadowOf(starter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(BuildConfig.url, store.getDataString());
    }

    /**
     * The large qualifier counts as a tablet: the orientation is sensor landscape and the icon is
     * height / 5, for example 160 pixels on an 800-pixel display.
     */
    @Test
    @Config(qualifiers = "large")
    public void aTabletGetsLandscapeAndLargerSizes() {
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();
        ViewGroup layout = downloadScreen(starter);
        int height = starter.getWindowManager().getDefaultDisplay().getHeight();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, starter.getRequestedOrientation());
        assertEquals(height / 5, layout.getChildAt(1).getLayoutParams().width);
    }

    /**
     * Under German, the background image is expected to come from the English default rather than
     * be missing.
     */
    @Test
    @Config(qualifiers = "de")
    public void anotherLanguageFallsBackToTheEnglishBackground() {
        Starter starter = Robolectric.buildActivity(Starter.class).setup().get();

        assertNotNull(((ImageView) downloadScreen(starter).getChildAt(0)).getDrawable());
    }

    private static ViewGroup downloadScreen(Starter starter) {
        // This check comes first because having started nothing is what separates the download
        // screen from a hand-off.
        assertNull(shadowOf(starter).getNextStartedActivity());
        ViewGroup content = starter.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }
}
