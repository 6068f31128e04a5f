/*
 * Starts an analytics client when the process starts and, on API 14 and later, registers lifecycle
 * callbacks that report each activity start and stop as an event through that client. The
 * callbacks read the shared newtonInstance field that onCreate assigns after registering them. Any
 * exception during setup is printed and swallowed, so newtonInstance can stay null; the callbacks
 * then catch the resulting exception and send nothing.
 */
package com.mileren.kim.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.mileren.newton.Newton;
import com.mileren.newton.SimpleObject;

public class App extends Application {

    /**
     * Shared with the inner callbacks. It is null until getSharedInstanceWithConfig returns, and
     * stays null if that call throws.
     */
    Newton newtonInstance;
    
    private String secret = BuildConfig.newtonSecret;

    @Override
    //Called when the application is starting, before any other application objects have been created
    public void onCreate() {

        super.onCreate();
        try  {
            // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
            // activity events at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                registerActivityLifecycleCallbacks(new AndroidLifecycle());
            }

            Log.i(this.getClass().getName(), "newton start");

            newtonInstance = Newton.getSharedInstanceWithConfig(getApplicationContext(), secret);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Non-static inner class so each callback can reach the enclosing App's newtonInstance.
     */
    @TargetApi(14)
    public class AndroidLifecycle implements ActivityLifecycleCallbacks  {


        private static final String TAG = "LIFECALLS CLIENT:";

        public AndroidLifecycle() {
        }


        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


        }

        /**
         * Reads "UserId" from the launching intent's extras, sets it as the custom login ID, then
         * sends "ActivityStarted" with hit type, screen class name and user id. An intent without
         * extras makes getExtras() return null; the NullPointerException is caught and no event is
         * sent for that start.
         */
        public void onActivityStarted(Activity activity) {

            String userId = "";
            try {
                userId = activity.getIntent().getExtras().getString("UserId");
                newtonInstance.getLoginBuilder().setCustomID(userId);
                Log.i(TAG, "onActivityStarted: " + activity.getClass().getName() + ", UserID: " + userId);

                final SimpleObject simpleObj = new SimpleObject();
                simpleObj.setString("HIT_TYPE", "appview");
                simpleObj.setString("SCREEN", activity.getClass().getName());
                simpleObj.setString("UserId",userId);
                newtonInstance.sendEvent("ActivityStarted", simpleObj);

            } catch (Exception e) {
                e.printStackTrace();
            }
            }

        public void onActivityResumed(Activity activity) {

        }

        public void onActivityPaused(Activity activity) {

        }

        /**
         * Sends "StopActivity" with only the screen name, so unlike a start it does not depend on
         * intent extras.
         */
        public void onActivityStopped(Activity activity) {

            try {
                Log.i(TAG+activity.getClass().getName(), "onActivityStopped");

                final SimpleObject simpleObj = new SimpleObject();

               simpleObj.setString("SCREEN", activity.getClass().getName());
                newtonInstance.sendEvent("StopActivity", simpleObj);

            } catch( Exception e ) {
                e.printStackTrace();
            }

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
