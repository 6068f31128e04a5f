/*
 * A manual driver that starts Starter under Robolectric and prints what happens. The path property
 * chooses the case: normal, run (an ACTION_RUN intent with a UserId extra), or kim and kim.debug,
 * which first install a launcher activity under the app id or its .debug variant. If Starter stays
 * open, it prints the download screen's views, taps the background and prints the intent that tap
 * started. It then stops the activity and prints the SDK's log entries.
 */
package com.mileren.kim.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric, which plays the device; not part of the test run. Start the
 * stand-in backend first (java stubs/NewtonBackend.java), then:
 * mvn -q test -Dtest=Launch -Dpath=normal|run|kim|kim.debug [-Dqualifiers=large-land]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String path = System.getProperty("path", "normal");
        // Qualifiers such as large-land are set before the activity is built, so its resources and
        // screen size follow them.
        if (System.getProperty("qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // A device shows the app's own icon; Robolectric's package manager needs to be told it.
        shadowOf(pm).setApplicationIcon(app.getPackageName(), app.getApplicationInfo().loadIcon(pm));
        if (path.startsWith("kim"))
            installKim(path.equals("kim.debug") ? BuildConfig.appId + ".debug" : BuildConfig.appId);

        Intent intent = new Intent(app, Starter.class);
        if (path.equals("run"))
            intent.setAction(Intent.ACTION_RUN).putExtra("UserId", "launch-user");
        ActivityController<Starter> controller = Robolectric.buildActivity(Starter.class, intent).setup();
        Starter starter = controller.get();
        // getNextStartedActivity removes and returns the oldest intent the activity started, or
        // null, which print shows as nothing.
        print("started", shadowOf(starter).getNextStartedActivity());
        System.out.println("Starter finished: " + starter.isFinishing());

        // A Starter that is not finishing shows the download screen; StarterTest expects this when
        // no hand-off target is installed and no ACTION_RUN was given.
        if (!starter.isFinishing()) {
            ViewGroup screen = (ViewGroup) starter.findViewById(android.R.id.content);
            // The child positions match what StarterTest reads: background image first, then icon,
            // then name text. A change in Starter's layout order breaks these casts.
            ViewGroup layout = (ViewGroup) screen.getChildAt(0);
            ImageView background = (ImageView) layout.getChildAt(0);
            View icon = layout.getChildAt(1);
            TextView name = (TextView) layout.getChildAt(2);
            System.out.println("download screen: background drawable " + (background.getDrawable() != null)
                    + ", icon " + icon.getLayoutParams().width + "x" + icon.getLayoutParams().height
                    + " drawable " + (((ImageView) icon).getDrawable() != null)
                    + ", name '" + name.getText() + "' size " + name.getTextSize()
                    + " colour #" + Integer.toHexString(name.getCurrentTextColor())
                    + ", orientation " + starter.getRequestedOrientation());
            // StarterTest expects the background tap to start an ACTION_VIEW intent for the store
            // address.
            background.performClick();
            print("tap on the background started", shadowOf(starter).getNextStartedActivity());
        }
        controller.pause().stop();
        // Gives the asynchronous event posts time to finish and log before the log entries are
        // read.
        Thread.sleep(2000);
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.startsWith("com.mileren.newton"))
                System.out.println("newton: " + item.msg);
    }

    /** The Kim app is another program: here a package with a launcher activity, as on a device. */
    static void installKim(String packageName) {
        // Registers a Drawer activity under the given package with a MAIN and LAUNCHER filter;
        // StarterTest relies on this to make Starter hand off to that package.
        // addActivityIfNotPresent lets the method be called again for the same package.
        ComponentName drawer = new ComponentName(packageName, "com.mileren.kim.app.Activity.Drawer");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(drawer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(drawer, filter);
    }

    private static void print(String what, Intent intent) {
        // Of the extras, only appname is shown, because it is the one StarterTest checks.
        System.out.println(what + ": " + (intent == null ? "nothing" : "action " + intent.getAction()
                + ", component " + intent.getComponent() + ", data " + intent.getData()
                + ", flags 0x" + Integer.toHexString(intent.getFlags())
                + ", extras " + (intent.getExtras() == null ? "none" : "appname=" + intent.getStringExtra("appname"))));
    }
}
