package com.mileren.kim.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    @Test
    public void actionRunStartsTheClassNamedInTheAsset() {
        Starter starter = Robolectric.buildActivity(Starter.class, new Intent(Intent.ACTION_RUN)).setup().get();

        Intent started = shadowOf(starter).getNextStartedActivity();
        assertEquals("android.app.Activity", started.getComponent().getClassName());
        assertTrue(starter.isFinishing());
    }
}
