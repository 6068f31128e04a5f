/*
 * Starts a plain Activity under Robolectric and checks the event the app posts to a MockWebServer.
 * Two canned JSON replies are queued before each test. nextEvent waits up to five seconds for one
 * request, then checks its path, that it has an Authorization header, and that its body is an
 * array holding exactly one event, which it returns for field checks.
 */
package com.mileren.kim.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The manifest's App sends the activities' events to the backend, here a MockWebServer on the
 * base address's port.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startBackend() throws Exception {
        // The port is fixed because the SDK's base address names it; starting fails if another
        // process already holds the port.
        server.start(8089);
        // Two replies are queued, so a second event in the same test still gets an answer.
        for (int i = 0; i < 2; i++)
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{}"));
    }

    @After
    public void stopBackend() throws Exception {
        server.shutdown();
    }

    @Test
    public void startedActivitySendsItsScreenAndUserId() throws Exception {
        // The UserId extra is expected to appear as a field of the started event.
        Intent intent = new Intent(Intent.ACTION_RUN).putExtra("UserId", "user-7");
        Robolectric.buildActivity(Activity.class, intent).setup();

        JSONObject event = nextEvent();
        assertEquals("ActivityStarted", event.getString("name"));
        assertEquals("appview", event.getString("HIT_TYPE"));
        assertEquals("android.app.Activity", event.getString("SCREEN"));
        assertEquals("user-7", event.getString("UserId"));
        // The A_ prefix is what NewtonUtils.getAnonymousToken produces, so with no saved login the
        // event carries an anonymous token.
        assertTrue(event.getString("user_token").startsWith("A_"));
    }

    @Test
    public void anIntentWithoutExtrasSendsOnlyTheStopEvent() throws Exception {
        // Without the extra, the first event to reach the server is expected to be the stop event,
        // with neither UserId nor HIT_TYPE.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        JSONObject event = nextEvent();
        assertEquals("StopActivity", event.getString("name"));
        assertEquals("android.app.Activity", event.getString("SCREEN"));
        assertFalse(event.has("UserId"));
        assertFalse(event.has("HIT_TYPE"));
    }

    private JSONObject nextEvent() throws Exception {
        // Returns null if nothing arrives within five seconds, and the next assertion reports
        // that.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no event reached the backend", request);
        assertEquals("/client/track/bulk", request.getPath());
        assertNotNull(request.getHeader("Authorization"));
        JSONArray events = new JSONArray(request.getBody().readUtf8());
        assertEquals(1, events.length());
        return events.getJSONObject(0);
    }
}
