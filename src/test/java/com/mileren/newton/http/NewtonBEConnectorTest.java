/*
 * Drives each public NewtonBEConnector call against a MockWebServer and checks the path, body and
 * Authorization header of what arrives, then the callback result. Each test queues its replies
 * before making the call, because the server answers in queue order. assertSigned takes the next
 * request and compares its header with hmac over the base address, path and body. Result
 * implements all four callback types, so one instance fits any call, and await blocks until some
 * callback fires. setUp and tearDown clear the connector's static instance field by reflection, so
 * each test builds a fresh connector with its own context.
 */
package com.mileren.newton.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mileren.newton.MetaInfo;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.exceptions.UserMetaInfoException;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.interfaces.IBasicResponseWithData;
import com.mileren.newton.interfaces.IMetaInfoCallBack;
import com.mileren.newton.utils.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Each public call of the connector against a MockWebServer on the base address's port.
 */
@RunWith(RobolectricTestRunner.class)
public class NewtonBEConnectorTest {
    /**
     * Must match the secret passed to getInstance, because hmac recomputes the expected signatures
     * with it.
     */
    private static final String SECRET = "test-secret";
    /**
     * Equal to the base address in BuildConfig; signatures cover full URLs, so any other base
     * would change every expected header.
     */
    private static final String BASE = "http://localhost:8089";

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private NewtonBEConnector connector;

    @Before
    public void setUp() throws Exception {
        // The port is the one in BuildConfig's base address, since the connector's URLs are built
        // from there.
        server.start(8089);
        // The app's own start has already built the singleton with an earlier test's context.
        forgetInstance();
        // Sandbox mode is false, so requests go to the base address rather than the /sandbox one.
        connector = NewtonBEConnector.getInstance(context, SECRET, false, new NewtonUtils());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Cleared again so that a later test class does not get this test's connector.
        forgetInstance();
    }

    @Test
    public void sendEventFromStringListPostsTheEventsSigned() throws Exception {
        reply(200, "application/json", "{\"accepted\":1}");
        Result result = new Result();
        // Two events, one of them non-ASCII, check that the events are joined into one JSON array
        // and signed over UTF-8 bytes.
        connector.sendEventFromStringList(Arrays.asList("{\"name\":\"e1\"}", "{\"name\":\"café ☕\"}"), result);

        assertSigned("/client/track/bulk", "[{\"name\":\"e1\"},{\"name\":\"café ☕\"}]");
        // The IHttpResponse callback receives the raw response, and Result records only its
        // status.
        assertEquals(200, result.await().status);
    }

    @Test
    public void sendFacebookTokenGivesTheReply() throws Exception {
        reply(200, "application/json", "{\"user_token\":\"U_fb\"}");
        Result result = new Result();
        connector.sendFacebookToken(new AuthTokenRequest("fb-1"), result);

        assertSigned("/auth/identify/facebook", "{\"access_token\":\"fb-1\"}");
        assertEquals("{\"user_token\":\"U_fb\"}", result.await().data);
    }

    @Test
    public void loginMsisdnPinGivesTheReply() throws Exception {
        reply(200, "application/json", "{\"user_token\":\"U_1\"}");
        Result result = new Result();
        connector.loginMsisdnPin(new MsisdnPinRequest("393331234567", "1234"), result);

        assertSigned("/auth/login/msisdn", "{\"msisdn\":\"393331234567\",\"pin\":\"1234\"}");
        assertEquals("{\"user_token\":\"U_1\"}", result.await().data);
    }

    @Test
    public void forgotPinSucceeds() throws Exception {
        reply(200, "application/json", "{}");
        Result result = new Result();
        // A null pin leaves only msisdn in the body, as the expected text shows.
        connector.forgotPin(new MsisdnPinRequest("393331234567", null), result);

        assertSigned("/auth/forgot/msisdn", "{\"msisdn\":\"393331234567\"}");
        assertTrue(result.await().succeeded);
    }

    @Test
    public void getUserMetaInfoGivesTheMetaInfoObject() throws Exception {
        reply(200, "application/json", "{\"meta_info\":{\"plan\":\"gold\"}}");
        Result result = new Result();
        connector.getUserMetaInfo(new GetUserMetaInfoRequest("U_1"), result);

        assertSigned("/auth/user/metainfo", "{\"user_token\":\"U_1\"}");
        // The reply's outer object is removed, and the callback gets only the meta_info object.
        assertEquals("gold", result.await().metaInfo.getJson().getString("plan"));
    }

    @Test
    public void refreshNewtonTokenGivesTheReply() throws Exception {
        reply(200, "application/json", "{\"user_token\":\"U_2\"}");
        Result result = new Result();
        connector.refreshNewtonToken(new RefreshTokenRequest("R_1"), result);

        assertSigned("/auth/token/refresh", "{\"refresh_token\":\"R_1\"}");
        assertEquals("{\"user_token\":\"U_2\"}", result.await().data);
    }

    @Test
    public void deleteUserSucceeds() throws Exception {
        reply(200, "application/json", "{}");
        Result result = new Result();
        connector.deleteUser(new DeleteUserRequest("U_1"), result);

        assertSigned("/auth/user/delete", "{\"user_token\":\"U_1\"}");
        assertTrue(result.await().succeeded);
    }

    @Test
    public void registerPushDeviceSendsTheDevice() throws Exception {
        reply(200, "application/json", "{}");
        Result result = new Result();
        connector.registerPushDevice(new PushRegistrationRequest(new DeviceInfo(context), "reg-1", "U_1"), result);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("/client/push/register", request.getPath());
        assertEquals("U_1", body.getString("user_id"));
        assertEquals("reg-1", body.getString("token"));
        assertEquals("android", body.getString("os_type"));
        assertEquals("1.0", body.getString("app_version"));
        // phone is expected because Robolectric's default screen is not large.
        assertEquals("phone", body.getString("device_type"));
        assertEquals(165, body.getInt("newton_build"));
        // The signature is recomputed from body.toString(), so that text must be identical to what
        // was sent.
        assertEquals(hmac(BASE + "/client/push/register" + body), request.getHeader("Authorization"));
        assertTrue(result.await().succeeded);
    }

    @Test
    public void rawPostSignsTheCallersUrl() throws Exception {
        reply(200, "application/json", "{\"echo\":1}");
        Result result = new Result();
        // rawPost signs the URL it is given, so the expected header covers the full custom URL.
        connector.rawPost(BASE + "/custom", "{\"echo\":1}", result);

        assertSigned("/custom", "{\"echo\":1}");
        assertEquals("{\"echo\":1}", result.await().data);
    }

    @Test
    public void subscribeUrlRedirectionPassesAJsonReplyOn() throws Exception {
        reply(200, "application/json", "{\"recognized\":false}");
        Result result = new Result();
        // An empty argument is expected to give an empty JSON object as the body, and a JSON reply
        // is passed straight to the callback.
        connector.subscribeUrlRedirection("", result);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/auth/msisdn/url", request.getPath());
        assertEquals("{}", request.getBody().readUtf8());
        assertEquals("{\"recognized\":false}", result.await().data);
    }

    @Test
    public void subscribeUrlRedirectionPostsAnHtmlPageForBodyRecognition() throws Exception {
        StringBuilder page = new StringBuilder("<html>");
        // The loop grows the page until it is at least 300 characters long before it is served as
        // text/html.
        while (page.length() < 300)
            page.append("<p>operator page ?></p>");
        // Two replies are queued in order: the HTML page answers the first post, and the JSON
        // answers the body-recognition post that follows it.
        reply(200, "text/html", page.toString());
        reply(200, "application/json", "{\"imsi\":\"22201\"}");
        Result result = new Result();
        connector.subscribeUrlRedirection("22201", result);

        // The non-empty argument goes into the first request's body as imsi.
        assertSigned("/auth/msisdn/url", "{\"imsi\":\"22201\"}");
        RecordedRequest second = server.takeRequest(5, TimeUnit.SECONDS);
        String body = second.getBody().readUtf8();
        assertEquals("/auth/msisdn/body", second.getPath());
        assertEquals(hmac(BASE + "/auth/msisdn/body" + body), second.getHeader("Authorization"));
        String encoded = new JSONObject(body).getString("mno_response");
        // The page arrives URL-safe Base64-encoded in mno_response; it is decoded as UTF-8 here
        // and compared with the page that was served.
        assertEquals(page.toString(), new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8));
        // The callback gets the second reply, not the HTML page.
        assertEquals("{\"imsi\":\"22201\"}", result.await().data);
    }

    @Test
    public void anHttpErrorGivesItsStatusAndTheServersText() throws Exception {
        // A non-2xx status is expected to become a NewtonError whose status is the HTTP code and
        // whose message is the reply body.
        reply(400, "text/plain", "msisdn and pin are required");
        Result result = new Result();
        connector.loginMsisdnPin(new MsisdnPinRequest("393331234567", null), result);

        NewtonError error = result.await().error;
        assertEquals(400, error.getStatusCode());
        assertEquals("msisdn and pin are required", error.getMessage());
    }

    @Test
    public void aReplyThatIsNotJsonIsAFailure() throws Exception {
        reply(200, "text/plain", "ok");
        Result result = new Result();
        connector.sendFacebookToken(new AuthTokenRequest("fb-1"), result);

        // A 2xx reply that does not parse as JSON still counts as a failure for calls that pass
        // reply data on.
        assertEquals("Not a valid JSON format", result.await().error.getMessage());
    }

    @Test
    public void sendEventsRefusesWhatItCannotSend() throws Exception {
        // 51 events is one more than BuildConfig.HTTPCLIENT_MAX_EVENTS_ACCEPTED, which is 50.
        List<String> tooMany = new ArrayList<>(Collections.nCopies(51, "{}"));
        String[] refusals = {"json_data is null", "No events to send", "Too much events"};
        // Input i pairs with refusal i: text that is not JSON, an empty list, and the oversized
        // list. Each message is matched with contains, not equality.
        List<List<String>> inputs = Arrays.asList(Collections.singletonList("not json"), Collections.<String>emptyList(), tooMany);
        for (int i = 0; i < refusals.length; i++) {
            Result result = new Result();
            connector.sendEventFromStringList(inputs.get(i), result);
            // The first argument makes a failing assertion print the actual message.
            assertTrue(result.await().error.getMessage(), result.error.getMessage().contains(refusals[i]));
        }

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the connector is expected to refuse before making any request;
        // the original network info is restored in finally.
        shadowOf(network).setActiveNetworkInfo(null);
        Result offline = new Result();
        try {
            connector.sendEventFromStringList(Collections.singletonList("{}"), offline);
        } finally {
            // The app's shared Newton instance may hold this context for later tests.
            shadowOf(network).setActiveNetworkInfo(online);
        }
        assertTrue(offline.await().error.getMessage().contains("checkPreHttpRequestConditions"));
        // None of the refused sends reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void metaInfoNeedsTheMetaInfoObject() throws Exception {
        // A 200 reply with no meta_info; the failure reaches the callback as a
        // UserMetaInfoException, not as a NewtonError.
        reply(200, "application/json", "{\"plan\":\"gold\"}");
        Result result = new Result();
        connector.getUserMetaInfo(new GetUserMetaInfoRequest("U_1"), result);

        assertEquals("Not a valid User Metainfo format", result.await().metaError.getMessage());
    }

    @Test
    public void pushRegistrationLeavesOutEmptyFields() {
        // Every device getter returns empty or null, so the expected body shows that all fields
        // except user_id, token, os_type and newton_build are dropped.
        DeviceInfo empty = new DeviceInfo(context) {
            @Override public String getAppVersion() { return ""; }
            @Override public String getLanguageISO() { return ""; }
            @Override public String getTimezone() { return null; }
            @Override public String getOSVersion() { return ""; }
            @Override public String getDeviceType() { return ""; }
            @Override public String getModel() { return null; }
        };
        String body = new PushRegistrationRequest(empty, "reg-1", "U_1").toString();

        // The comparison is on exact text, so the field order is also checked.
        assertEquals("{\"user_id\":\"U_1\",\"token\":\"reg-1\",\"os_type\":\"android\",\"newton_build\":165}", body);
    }

    private void reply(int status, String contentType, String body) {
        // Each call queues one reply, and MockWebServer answers requests strictly in the order
        // they were queued.
        server.enqueue(new MockResponse().setResponseCode(status).setHeader("Content-Type", contentType).setBody(body));
    }

    private void assertSigned(String path, String body) throws Exception {
        // Waits at most five seconds; if no request arrives, the test fails instead of hanging.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        assertEquals(body, request.getBody().readUtf8());
        assertEquals(hmac(BASE + path + body), request.getHeader("Authorization"));
    }

    private static String hmac(String urlAndBody) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // Repeats RequestSigner's steps on their own: HMAC-SHA256 keyed by SECRET over POST plus
        // URL and body, written as hex with two digits per byte.
        for (byte b : mac.doFinal(("POST" + urlAndBody).getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static void forgetInstance() throws Exception {
        // Reaches the private static field by its name, instance, so renaming that field breaks
        // every test here.
        Field instance = NewtonBEConnector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** What a call's callback got, whichever callback type the call takes. */
    private static class Result implements IHttpResponse, IBasicResponse, IBasicResponseWithData, IMetaInfoCallBack {
        /**
         * The latch counts down once, so await returns at the first callback; any later callback
         * is not waited for.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        int status;
        boolean succeeded;
        String data;
        MetaInfo metaInfo;
        NewtonError error;
        UserMetaInfoException metaError;

        Result await() throws InterruptedException {
            // Fails after five seconds with no callback instead of hanging.
            assertTrue("no callback", done.await(5, TimeUnit.SECONDS));
            return this;
        }

        /**
         * Both response callbacks record only the status code and leave the body unread.
         */
        @Override public void onSuccess(Response response) { status = response.code(); done.countDown(); }
        @Override public void onFailure(Response response) { status = response.code(); done.countDown(); }
        @Override public void onSuccess() { succeeded = true; done.countDown(); }
        @Override public void onSuccess(String data) { this.data = data; done.countDown(); }
        @Override public void onSuccess(MetaInfo metaInfo) { this.metaInfo = metaInfo; done.countDown(); }
        /**
         * Every callback type's NewtonError failure lands in this one method.
         */
        @Override public void onFailure(NewtonError error) { this.error = error; done.countDown(); }
        @Override public void onFailure(UserMetaInfoException error) { metaError = error; done.countDown(); }
    }
}
