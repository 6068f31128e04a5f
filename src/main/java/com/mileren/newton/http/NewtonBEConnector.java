package com.mileren.newton.http;

import android.content.Context;
import android.util.Base64;

import com.mileren.newton.BuildConfig;
import com.mileren.newton.Log;
import com.mileren.newton.MetaInfo;
import com.mileren.newton.NewtonError;
import com.mileren.newton.NewtonUtils;
import com.mileren.newton.configurations.ConfigManager;
import com.mileren.newton.exceptions.NewtonException;
import com.mileren.newton.exceptions.NewtonInitializationException;
import com.mileren.newton.exceptions.UserMetaInfoException;
import com.mileren.newton.exceptions.genericException;
import com.mileren.newton.interfaces.IBasicResponse;
import com.mileren.newton.interfaces.IBasicResponseWithData;
import com.mileren.newton.interfaces.IMetaInfoCallBack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton gateway to the Newton backend. Every request goes out through the one shared
 * HttpClient. The Authorization header and content type are set on that client just before each
 * post.
 */
public class NewtonBEConnector {
    private static final String logTag = NewtonBEConnector.class.getCanonicalName();
    private static NewtonBEConnector instance = null;
    private String secret = null;
    private Context context = null;
    /**
     * A value of zero or below turns off the per-block event limit in sendEvents.
     */
    private int maxEventsAccepted = BuildConfig.HTTPCLIENT_MAX_EVENTS_ACCEPTED;
    private HttpClient client = null;
    private boolean sandboxMode = false;
    private RequestSigner signer = null;
    private final NewtonUtils utils;

    NewtonBEConnector(Context context, String newtonSecret, boolean sandboxMode, NewtonUtils utils) {
        this.secret = newtonSecret;
        this.context = context;
        this.signer = new RequestSigner(utils);
        this.client = new HttpClient();
        this.utils = utils;
        this.sandboxMode = sandboxMode;
    }

    /**
     * Only the first call builds the instance. Later calls return that same instance and ignore
     * their arguments, so the secret, context and sandbox mode are fixed by whoever calls first.
     * There is no synchronization, so concurrent first calls can each build an instance.
     */
    public static NewtonBEConnector getInstance(Context context, String newtonSecret, boolean sandboxMode, NewtonUtils utils) throws NewtonInitializationException {
        if (instance == null)
            instance = new NewtonBEConnector(context, newtonSecret, sandboxMode, utils);
        return instance;
    }

    /**
     * @return true if all the requested conditions are met, false otherwise.
     *
     * Throws a genericException if the context is missing.
     */
    private boolean checkPreHttpRequestConditions() {
        // Any condition that fails leaves this false. Only a missing context throws; the other
        // failures are just logged.
        boolean bRes = false;
        // The context is checked first because the internet check below needs it.
        if (this.context == null) {
            throw new genericException("Invalid context! Did you call getInstance()?");
        } else if (this.secret == null) {
            Log.e(logTag, "checkPreHttpRequestConditions(): Invalid newton_secret! Did you call getInstance()?");
        } else if (this.client == null) {
            Log.e(logTag, "checkPreHttpRequestConditions(): internal error:this.client returned null!");
        } else if (this.utils.hasInternetConnection(this.context) == false) {
            Log.e(logTag, "onFailure: No internet connection available");
        } else {
            bRes = true;
        }
        return bRes;
    }

    /**
     * Converts a List<String> in a JsonArray.
     * @param StringList The input stringList
     * @return A JsonArray object made by single strings
     * @throws JSONException
     */
    JSONArray toJsonArray(final List<String> stringList) throws JSONException {
        // Each string must parse as a JSON object. One malformed entry throws JSONException and
        // aborts the whole conversion, so no partial array is returned.
        JSONArray json_array = new JSONArray();
        for (String string_item : stringList) {
            JSONObject json_object_item = new JSONObject(string_item);
            json_array.put(json_object_item);
        }
        return json_array;
    }

    /**
     * Send multiple events to Newton BE, signing properly the request.
     *
     * @param json_data		The list of events to be collected by Newton BE.
     * @param callback 		IHttpResponse reference for informing the caller of the result.
     */
    private void sendEvents(final JSONArray json_data, final IHttpResponse callback) {
        // The checks run in this order: preconditions, null data, empty array, block size. Each
        // failure reports to the callback once and sends nothing.
        if (this.checkPreHttpRequestConditions() == false) {
            Log.e(logTag, "checkPreHttpRequestConditions() failed.");
            if (callback != null)
                callback.onFailure(new NewtonError(this.getClass().getName() + ".sendEvent: checkPreHttpRequestConditions error"));
        } else {
            if (json_data == null) {
                Log.e(logTag, "onFailure: json_data is null!");
                if (callback != null)
                    callback.onFailure(new NewtonError(this.getClass().getName() + ".sendEvent: json_data is null!"));
            } else {
                int n_events = json_data.length();
                // An empty array is treated as a caller error, not as a successful no-op.
                if (n_events < 1) {
                    Log.e(logTag, "onFailure: no events to send. Why this request?");
                    if (callback != null)
                        callback.onFailure(new NewtonError(this.getClass().getName() + ".sendEvent: No events to send. Why this request?"));
                } else {
                    // With a limit of 50, a block of 50 events is sent and a block of 51 is
                    // rejected whole. Nothing is split or truncated.
                    if ( (maxEventsAccepted > 0) &
                            (n_events > maxEventsAccepted) ) {
                        Log.e(logTag, "onFailure: too much events to send in one single block!");
                        if (callback != null)
                            callback.onFailure(new NewtonError(this.getClass().getName() + ".sendEvent: Too much events to send in one single block!"));
                    } else {
                        String text = json_data.toString();
                        String utf8String;

                        try {
                            byte[] data = text.getBytes("UTF-8");
                            utf8String = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            Log.e(logTag, "checkDataAndSendEvents:UnsupportedEncodingException! " + json_data);
                            if (callback != null)
                                callback.onFailure(new NewtonError(this.getClass().getName() + ".sendEvent: " + e.getMessage()));
                            return;
                        }

                        // The signature covers this URL and the exact string passed to post below.
                        // Any change to the body after signing must also be made before signing.
                        String client_end_track_bulk_url = ConfigManager.getClientEndTrackBulkEndpoint(sandboxMode);
                        // generate the signature for [METHOD]+[URL]+[BODY]
                        String signature = signer.sign(this.context, this.secret, client_end_track_bulk_url, utf8String);

                        // "Authorization" is the name of the header Newton is expecting for the signature
                        client.addHeader("Authorization", signature);
                        // This is set on every request because the shared client keeps it between
                        // calls.
                        client.setContentType("application/json; charset=UTF-8");

                        // send events to newton BE and communicate the result to the caller
                        client.post(client_end_track_bulk_url, utf8String, callback);
                    }
                }
            }
        }
    }

    /**
     * Wrapper method used by Newton classes to send a List<String> of events to BE.
     *
     * @param events A list made by single strings with events to be collected by Newton BE.
     * @param callback 	IHttpResponse reference for informing the caller of the result.
     */
    public void sendEventFromStringList(final List<String> events, final IHttpResponse callback) {
        // If any event fails to parse, json_data stays null. sendEvents then reports the failure
        // as "json_data is null".
        JSONArray json_data = null;
        try {
            json_data = toJsonArray(events);
        } catch (JSONException e) {
            Log.i(logTag, "sendEventFromStringList:: JSONException!");
        }
        sendEvents(json_data, callback);
    }

    /**
     * Post a request for getting a newton+facebook accesstoken.
     *
     * @param request 				A json object representing an AuthTokenRequest object that rapresents the content of the
     * 								request to be signed and sent.
     * @param callback IBasicResponse 	reference for informing the caller of the result.
     */
    public void sendFacebookToken(final AuthTokenRequest request, final IBasicResponseWithData callback) {
        // On a failed precondition the callback gets a NewtonError and no request is made.
        if (this.checkPreHttpRequestConditions() == false) {
            Log.e(logTag, "checkPreHttpRequestConditions() failed.");
            if (callback != null)
                callback.onFailure(new NewtonError("checkPreHttpRequestConditions() failed."));
        } else {
            Log.d(logTag, "sendFacebookToken: request=" + request);

            String auth_end_identify_fb_api_url = ConfigManager.getAuthEndIdentifyByFBApiUrl(sandboxMode);
            // generate the signature for [METHOD]+[URL]+[BODY]
            String signature = signer.sign(this.context, this.secret, auth_end_identify_fb_api_url, request.toString());

            // "Authorization" is the name of the header Newton is expecting for the signature
            client.addHeader("Authorization", signature);
            client.setContentType("application/json; charset=UTF-8");

            // send facebook token for identify user
            client.post(auth_end_identify_fb_api_url, request.toString(), new IHttpResponse() {

                @Override
                public void onSuccess(Response response) throws IOException {
                    // On success the body is read into a String and closed before the callback
                    // runs, so the callback never touches the stream.
                    ResponseBody responseBody = getResponseBody(response);
                    // The match is by substring, so "application/json; charset=utf-8" is accepted
                    // as well.
                    if (responseBody.contentType().toString().contains("application/json")) {
                        String data = responseBody.string();
                        responseBody.close();
                        if (callback != null)
                            callback.onSuccess(data);
                    } else {
                        // A body that is not JSON is closed unread and reported as a failure, even
                        // though the HTTP call itself succeeded.
                        responseBody.close();
                        if (callback != null)
                            callback.onFailure(new NewtonError("Not a valid JSON format"));
                    }
                }

                @Override
                public void onFailure(Response response) throws IOException {
                    // Send an IBasicReponse to the caller, for better notifying it
                    // status code and server error message (if available)
                    NewtonError error = toNewtonError(response);
                    if (callback != null)
                        callback.onFailure(error);
                }

                @Override
                public void onFailure(NewtonError error) {
                    // Send an IBasicReponse to the caller, for better notifying it
                    if (callback != null)
                        callback.onFailure(error);
                }

            });
        }
    }

    /**
     * Post a request for logging in newton by msisdn and pin.
     *
     * @param request 				A json object representing an MsisdnPinRequest object that rapresents the content of the
     * 								request to be signed and sent.
     * @param callback IBasicResponse 	reference for informing the caller of the result.
     */
    public void loginMsisdnPin(final MsisdnPinRequest request, final IBasicResponseWithData callback) {
        if (this.checkPreHttpRequestConditions() == false) {
            Log.e(logTag, "checkPreHttpRequestConditions() failed.");
            if (callback != null)
                callback.onFailure(new NewtonError("checkPreHttpRequestConditions() failed."));
        } else {

            // Same sign-then-post flow as sendFacebookToken, using the login endpoint.
            String auth_end_msisdn_login_api_url = ConfigManager.getAuthEndMsisdnLoginApiUrl(sandboxMode);
            // generate the signature for [METHOD]+[URL]+[BODY]
            String signature = signer.sign(this.context, this.secret, auth_end_msisdn_login_api_url, request.toString());

            // "Authorization" is the name of the header Newton is expecting for the signature
            client.addHeader("Authorization", signature);
            client.setContentType("application/json; charset=UTF-8");

            // send msisdn and pin for login
            client.post(auth_end_msisdn_login_api_url, request.toString(), new IHttpResponse() {

                @Override
                public void onSuccess(Response response) throws IOException {
                    ResponseBody responseBody = getResponseBody(response);
                    if (responseBody.contentType().toString().contains("application/json")) {
                        String data = responseBody.string();
                        responseBody.close();
                        if (callback != null)
                            callback.onSuccess(data);
                    } else {
                        responseBody.close();
                        if (callback != null)
                            callback.onFailure(new NewtonError("Not a valid JSON format"));
                    }
                }

                @Override
                public void onFailure(Response response) throws IOException {
                    // Send an IBasicReponse to the caller, for better notifying it
                    // status code and server error message (if available)
                    NewtonError error = toNewtonError(response);
                    if (callback != null)
                        callback.onFailure(error);
                }

                @Override
                public void onFailure(NewtonError error) {
                    // Send an IBasicReponse to the caller, for better notifying it
                    if (callback != null)
                        callback.onFailure(error);
                }

            });
        }
    }

    /**
     * Post a forgot-pin request for an msisdn.
     *
     * @param request 				A json object representing an MsisdnPinRequest object that rapresents the content of the
     * 								request to be signed and sent.
     * @param callback IBasicResponse 	reference for informing the caller of the result.
     */
    public void forgotPin(final MsisdnPinRequest request, final IBasicResponse callback) {
        if (this.checkPreHttpRequestConditions() == false) {
            Log.e(logTag, "checkPreHttpRequestConditions() failed.");
            if (callback != null)
                callback.onFailure(new NewtonError("checkPreHttpRequestConditions() failed."));
        } else {

            // Same sign-then-post flow, using the forgot-pin endpoint.
            String auth_end_msisdn_forgot_api_url = ConfigManager.getAuthEndMsisdnForgotApiUrl(sandboxMode);
            // generate the signature for [METHOD]+[URL]+[BODY]
            String signature = signer.sign(this.context, this.secret, auth_end_msisdn_forgot_api_url, request.toString());

            // "Authorization" is the name of the header Newton is expecting for the signature
            client.addHeader("Authorization", signature);
            client.setContentType("application/json; charset=UTF-8");

            client.post(auth_end_msisdn_forgot_api_url, request.toString(), new IHttpResponse() {

                @Override
                public void onSuccess(Response response) throws IOException {
                    // Only success or failure matters here; the response body is neither read nor
                    // passed on.
                    if (callback != null)
                        callback.onSuccess();
                }

                @Override
                public void onFailure(Response response) throws IOException {
                    // Send an IBasicReponse to the caller, for better notifying it
                    // status code and server error message (if available)
                    NewtonError error = toNewtonError(response);
                    if (callback != null)
                        callback.onFailure(error);
                }

                @Override
                public void onFailure(NewtonError error) {
                    // Send an IBasicReponse to the caller, for better notifying it
                    if (callback != null)
                        callback.onFailure(error);
                }

            });
        }
    }

    /**
     * Requests the user meta info.
     * @param inputUserRequest  the request to be signed and sent
     * @param callback  reference for informing the caller of the result
     */
    public void getUserMetaInfo(final GetUserMetaInfoRequest inputUserRequest,
                                final IMetaInfoCallBack callback) {
        // Every failure from this method reaches the caller as a UserMetaInfoException, never as a
        // NewtonError.
        if ( !checkPreHttpRequestConditions() ) {
            Log.e(logTag, "getUserMetaInfo(): checkPreHttpRequestConditions failed.");
            if(callback != null)
                callback.onFailure( new UserMetaInfoException("Connection troubles") );
        } else {
            Log.d(logTag, "getUserMetaInfo: request=" + inputUserRequest);

            String authEndUserMetaInfo = ConfigManager.getUserMetaInfoApiUrl(sandboxMode);

            // generate the signature for [METHOD]+[URL]+[BODY]
            String signature = signer.sign(this.context, this.secret, authEndUserMetaInfo, inputUserRequest.toString());

            // "Authorization" is the name of the header Newton is expecting for the signature
            client.addHeader("Authorization", signature);
            client.setContentType("application/json; charset=UTF-8");

            client.post(authEndUserMetaInfo, inputUserRequest.toString(), new IHttpResponse() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    ResponseBody responseBody = getResponseBody(response);
                    if (responseBody.contentType().toString().contains("application/json")) {
                        // fromJsonString returns null when the JSON does not match the expected
                        // meta-info shape.
                        final GetUserMetaInfoResponse userResponse = GetUserMetaInfoResponse.fromJsonString(responseBody.string());
                        responseBody.close();

                        // If all is going fine the User response object is not empty
                        // Otherwise, it will be null
                        if (userResponse != null) {
                            if(callback != null)
                                callback.onSuccess(new MetaInfo(userResponse.toJson()));
                        } else {
                            responseBody.close();
                            if(callback != null)
                                callback.onFailure(new UserMetaInfoException("Not a valid User Metainfo format"));
                        }
                    } else {
                        if(callback != null)
                            callback.onFailure(new UserMetaInfoException("Not a valid JSON format"));
                    }
                }

                @Override
                public void onFailure(Response response) {
                    // The status code and server message are not forwarded here; the caller only
                    // sees a fixed message.
                    if(callback != null)
                        callback.onFailure(new UserMetaInfoException("Status code error:"));
                }

                @Override
                public void onFailure(NewtonError error) {
                    if(callback != null)
                        callback.onFailure(new UserMetaInfoException(error.getMessage()));
                }
            });
        }
    }

    /**
     * Refresh token
     * @param request    request object {@link RefreshTokenRequest}
     * @param callback   reference for informing the caller of the result.
     * @throws NewtonException
     */
    public void refreshNewtonToken(final RefreshTokenRequest request, final IBasicResponseWithData callback) throws NewtonException {
        // No precondition check runs before signing here. A missing secret or context, or no
        // connectivity, only shows up through the signer or the HTTP callback.
        String url = ConfigManager.getAuthEndRefreshTokenApiUrl(sandboxMode);
        // generate the signature for [METHOD]+[URL]+[BODY]
        String signature = signer.sign(this.context, this.secret, url, request.toString());

        // "Authorization" is the name of the header Newton is expecting for the signature
        client.addHeader("Authorization", signature);
        client.setContentType("application/json; charset=UTF-8");

        client.post(url, request.toString(), new IHttpResponse() {

            @Override
            public void onSuccess(Response response) throws IOException {
                ResponseBody responseBody = getResponseBody(response);
                if (responseBody.contentType().toString().contains("application/json")) {
                    String data = responseBody.string();
                    responseBody.close();
                    if (callback != null)
                        callback.onSuccess(data);
                } else {
                    if(callback != null)
                        callback.onFailure(new NewtonError("Not a valid JSON format"));
                }
            }

            @Override
            public void onFailure(Response response) throws IOException {
                // Send an IBasicReponse to the caller, for better notifying it
                // status code and server error message (if available)
                NewtonError error = toNewtonError(response);
                if (callback != null)
                    callback.onFailure(error);
            }

            @Override
            public void onFailure(NewtonError error) {
                // Send an IBasicReponse to the caller, for better notifying it
                if (callback != null)
                    callback.onFailure(error);
            }
        });
    }

    /**
     * Posts a signed delete-user request. On success the callback gets no data.
     */
    public void deleteUser(final DeleteUserRequest request, final IBasicResponse callback) throws NewtonException {
        String url = ConfigManager.getAuthEndDeleteUserApiUrl(sandboxMode);
        // generate the signature for [METHOD]+[URL]+[BODY]
        String signature = signer.sign(this.context, this.secret, url, request.toString());

        // "Authorization" is the name of the header Newton is expecting for the signature
        client.addHeader("Authorization", signature);
        client.setContentType("application/json; charset=UTF-8");

        client.post(url, request.toString(), new IHttpResponse() {

            @Override
            public void onSuccess(Response response) throws IOException {
                // The whole response body is read into memory only so it can be logged at verbose
                // level.
                String out = String.format("onSuccess: statusCode=%d, responseBody=%s", response.code(), response.body().string());
                Log.v(logTag, out);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onFailure(Response response) throws IOException {
                // Send an IBasicReponse to the caller, for better notifying it
                // status code and server error message (if available)
                NewtonError error = toNewtonError(response);
                if (callback != null)
                    callback.onFailure(error);
            }

            @Override
            public void onFailure(NewtonError error) {
                // Send an IBasicReponse to the caller, for better notifying it
                if (callback != null)
                    callback.onFailure(error);
            }
        });
    }

    /**
     * Register device for push messages.
     *
     * @param request 				A json object representing an PushRegistrationRequest object that rapresents the content of the
     * 								request to be signed and sent.
     * @param callback IBasicResponse 	reference for informing the caller of the result.
     */
    public void registerPushDevice(final PushRegistrationRequest request, final IBasicResponse callback) {
        // Sends the registration body built by PushRegistrationRequest, signed the same way as the
        // other requests.
        String url = ConfigManager.getClientEndPushNotificationEndpoint(sandboxMode);
        // generate the signature for [METHOD]+[URL]+[BODY]
        String signature = signer.sign(this.context, this.secret, url, request.toString());

        // "Authorization" is the name of the header Newton is expecting for the signature
        client.addHeader("Authorization", signature);
        client.setContentType("application/json; charset=UTF-8");
        // push messages registration
        client.post(url, request.toString(), new IHttpResponse() {

            @Override
            public void onSuccess(Response response) throws IOException {
                String out = String.format("onSuccess: statusCode=%d, responseBody=%s", response.code(), response.body().string());
                Log.v(logTag, out);
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onFailure(Response response) throws IOException {
                // Send an IBasicReponse to the caller, for better notifying it
                // status code and server error message (if available)
                NewtonError error = toNewtonError(response);
                if (callback != null)
                    callback.onFailure(error);
            }

            @Override
            public void onFailure(NewtonError error) {
                // Send an IBasicReponse to the caller, for better notifying it
                if (callback != null)
                    callback.onFailure(error);
            }

        });
    }

    /**
     * Post a signed request body to a custom url.
     *
     * @param url 				The custom url string for your custom backend
     * @param request 				The body of the request to be signed and sent.
     * @param callback IBasicResponse 	reference for informing the caller of the result.
     */
    public void rawPost(String url, String request, final IBasicResponseWithData callback) {

        // The caller's URL is signed with the Newton secret. Any backend that receives this
        // request also sees that signature.
        String signature = signer.sign(this.context, this.secret, url, request);

        // "Authorization" is the name of the header Newton is expecting for the signature
        client.addHeader("Authorization", signature);
        client.setContentType("application/json; charset=UTF-8");

        client.post(url, request, new IHttpResponse() {

            @Override
            public void onSuccess(Response response) throws IOException {
                ResponseBody responseBody = getResponseBody(response);
                if (responseBody.contentType().toString().contains("application/json")) {
                    String data = responseBody.string();
                    responseBody.close();
                    if (callback != null)
                        callback.onSuccess(data);
                } else {
                    responseBody.close();
                    if (callback != null)
                        callback.onFailure(new NewtonError("Not a valid JSON format"));
                }
            }

            @Override
            public void onFailure(Response response) throws IOException {
                // Send an IBasicReponse to the caller, for better notifying it
                // status code and server error message (if available)
                NewtonError error = toNewtonError(response);
                if (callback != null)
                    callback.onFailure(error);
            }

            @Override
            public void onFailure(NewtonError error) {
                // Send an IBasicReponse to the caller, for better notifying it
                if (callback != null)
                    callback.onFailure(error);
            }

        });
    }

    /**
     * Two-step msisdn recognition. A JSON reply from the first endpoint is passed to the caller as
     * is. An HTML reply is base64-encoded and posted to the body-recognition endpoint, and that
     * reply goes to the caller. Any other content type is reported to the callback as a failure.
     */
    public void subscribeUrlRedirection(final String imsiHash, final IBasicResponseWithData callback) {
        final String auth_end_msisdn_url_api_url = ConfigManager.getAuthEndMsisdnUrlApiUrl(sandboxMode);
        final String auth_end_msisdn_body_recognition_api_url = ConfigManager.getAuthEndMsisdnBodyRecognitionApiUrl(sandboxMode);
        String jsonRequest;
        // A null or empty imsiHash sends an empty JSON object. Otherwise the value is sent as the
        // string "imsi".
        if(imsiHash != null && imsiHash.length() != 0 ){
            jsonRequest = "{\"imsi\":\""+imsiHash+"\"}";
        }else{
            jsonRequest = "{}";
        }

        // The signature is computed over jsonRequest, the body that is posted.
        final String signature = signer.sign(this.context, this.secret, auth_end_msisdn_url_api_url, jsonRequest);

        // "Authorization" is the name of the header Newton is expecting for the signature
        client.addHeader("Authorization", signature);
        client.setContentType("application/json; charset=UTF-8");

        client.post(auth_end_msisdn_url_api_url,
                jsonRequest,
                new IHttpResponse(){
                    @Override
                    public void onSuccess(Response response) throws IOException {
                        ResponseBody responseBody = getResponseBody(response);
                        if (responseBody.contentType().toString().contains("application/json")) {
                            String data = responseBody.string(); responseBody.close();
                            if (callback != null) callback.onSuccess(data);
                        } else if ( responseBody.contentType().toString().contains("text/html")) {
                            // forward the operator's html page, base64 encoded, for body recognition
                            byte[] mno_response = responseBody.bytes();
                            // The raw bytes are read before closing, because once the body is
                            // closed it can no longer be read.
                            responseBody.close();
                            // Base64 turns every 3 bytes into 4 characters, so a 300-byte page
                            // becomes 400 characters. URL_SAFE uses '-' and '_' in place of '+'
                            // and '/', and NO_WRAP keeps it on one line, as a JSON string needs.
                            String string_base64_mno_response = new String(Base64.encode(mno_response, Base64.URL_SAFE | Base64.NO_WRAP));
                            String json  = "{\"mno_response\":\""+string_base64_mno_response+"\"}";
                            // The header and content type are set again because the shared client
                            // may have been changed by other requests since the first post. The
                            // signature covers this post's own URL and body.
                            client.addHeader("Authorization", signer.sign(context, secret, auth_end_msisdn_body_recognition_api_url, json));
                            client.setContentType("application/json; charset=UTF-8");
                            client.post(auth_end_msisdn_body_recognition_api_url, json, new IHttpResponse() {
                                @Override
                                public void onSuccess(Response response) throws IOException {
                                    ResponseBody responseBody = getResponseBody(response);
                                    if (responseBody.contentType().toString().contains("application/json")) {
                                        String data = responseBody.string(); responseBody.close();
                                        if (callback != null)
                                            callback.onSuccess(data);
                                    } else {
                                        responseBody.close();
                                        if (callback != null)
                                            callback.onFailure(new NewtonError("Not a valid JSON format"));
                                    }
                                }

                                @Override
                                public void onFailure(Response response) throws IOException {
                                    // Send an IBasicReponse to the caller, for better notifying it
                                    // status code and server error message (if available)
                                    NewtonError error = toNewtonError(response);
                                    if (callback != null)
                                        callback.onFailure(error);
                                }

                                @Override
                                public void onFailure(NewtonError error) {
                                    // Send an IBasicReponse to the caller, for better notifying it
                                    if (callback != null)
                                        callback.onFailure(error);
                                }
                            });
                        } else {
                            responseBody.close();
                            if (callback != null) callback.onFailure(new NewtonError("Not a valid JSON format"));
                        }
                    }

                    @Override
                    public void onFailure(Response response) throws IOException {
                        // Send an IBasicReponse to the caller, for better notifying it
                        // status code and server error message (if available)
                        NewtonError error = toNewtonError(response);
                        if (callback != null) callback.onFailure(error);
                    }

                    @Override
                    public void onFailure(NewtonError error) {
                        // Send an IBasicReponse to the caller, for better notifying it
                        if (callback != null) callback.onFailure(error);
                    }
                });
    }

    /**
     * The status code is always kept. The server's body text becomes the message when there is a
     * body; otherwise a fixed message is used. Reading the body consumes it.
     */
    private NewtonError toNewtonError(Response response) throws IOException {
        NewtonError ret;

        if ( response.body() != null ) {
            // here in case of error the body should not be null
            ret = new NewtonError(response.code(), response.body().string());
        } else {
            ret = new NewtonError(response.code(), "Wrong status code");
        }

        return ret;
    }

    /**
     * Returns null when the response carries no body.
     */
    private ResponseBody getResponseBody(Response response) {
        ResponseBody ret = null;

        if ( response.body() != null ) {
            ret = response.body();
        }

        return ret;
    }
}
