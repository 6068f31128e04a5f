/*
 * Launcher activity that either hands off to a companion app or shows a download screen. On
 * resume, an ACTION_RUN intent makes it read a class name from the asset "kim/cls.txt", start that
 * class, and finish. Otherwise it looks for a launch intent for BuildConfig.appId or that id plus
 * ".debug", retargets it with ACTION_RUN to a fixed activity, and finishes. If neither package is
 * installed, it builds a screen in code whose background opens the store URL.
 */
package com.mileren.kim.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Starter extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        String action = getIntent().getAction();
        // The whole content of kim/cls.txt is used as the fully qualified class name without
        // trimming, so any trailing whitespace in the asset becomes part of the name.
        if (action != null && action.equals(Intent.ACTION_RUN)){
            InputStream stream = null;
            try {
                stream = getAssets().open("kim/cls.txt");
            Intent intent = new Intent(getBaseContext(),Class.forName(loadTextFile(stream)));
            startActivity(intent);} catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    if (stream != null)
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // finish() sits in finally, so the activity closes even when the asset can't be
                // read or the class isn't found.
                finish();
            }

        }else{
            Log.d(this.getClass().getName(),BuildConfig.appId);
            Intent intent = getPackageManager().getLaunchIntentForPackage(BuildConfig.appId);
            // Falls back to the debug build's package id when the release package has no launch
            // intent.
            if (intent==null) intent = getPackageManager().getLaunchIntentForPackage(BuildConfig.appId+".debug");
            if (intent != null){
                intent.setAction(Intent.ACTION_RUN);
                // Retargets the launch intent to a fixed activity in the package that was found,
                // release or ".debug". The "appname" extra tells it which package started it.
                intent.setClassName(intent.getComponent().getPackageName(), "com.mileren.kim.app.Activity.Drawer");
                // Replaces all existing flags with NEW_TASK, so the companion starts in its own
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appname",getApplicationContext().getPackageName());
                startActivity(intent);
                finish();
            }else {
                // Stays open and shows the download screen, because neither package is installed.
                showDownload();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds a full-screen layout with a localized background image that opens BuildConfig.url
     * with ACTION_VIEW when tapped. It centres this app's own icon horizontally below a top margin
     * and shows the app label beneath it in blue. Tablets are locked to sensor landscape and
     * phones to portrait.
     */
    private void showDownload(){
        int orientation;
        int imageDim;
        int translate;
        int textSize;
        Display display = getWindowManager().getDefaultDisplay();
        // Every size below is derived from the display height in the current orientation. For a
        // phone at height 1280: icon 213, top margin 213, text 16. For a tablet at height 800:
        // icon 160, margin 80, text 17.
        int height= display.getHeight();
        if(isTablet(getBaseContext())) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            imageDim=height/5;
            translate=height/10;
            textSize = height/45;
        }else{
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            imageDim=height/6;
            translate=height/6;
            textSize = height/80;
        }
        setRequestedOrientation(orientation);

        AssetManager assetManager = getAssets();
        RelativeLayout relativeLayout = new RelativeLayout(getBaseContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(getBaseContext());
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(loadBackgroundFile(assetManager));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.url));
                startActivity(intent);
            }
        });
        relativeLayout.addView(imageView);

        ImageView iconView = new ImageView(getBaseContext());
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(imageDim,imageDim);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        iconParams.setMargins(0,translate,0,0);
        iconView.setLayoutParams(iconParams);
        // The id only needs to be unique within this layout; the name view's BELOW rule refers to
        // it.
        iconView.setId(42424242);
        try {
            Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        relativeLayout.addView(iconView);

        TextView nameView = new TextView(getBaseContext());
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        nameParams.addRule(RelativeLayout.BELOW,iconView.getId());
        nameView.setLayoutParams(nameParams);
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);


            CharSequence applicationName  = getPackageManager().getApplicationLabel(ai);
            nameView.setText(applicationName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nameView.setTextSize(textSize);
        nameView.setTextColor(Color.rgb(0, 168, 231));
        relativeLayout.addView(nameView);

        setContentView(relativeLayout);
    }

    /**
     * Masks screenLayout down to its size bits; LARGE and XLARGE count as a tablet, SMALL and
     * NORMAL do not.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads into a 4096-byte buffer until read returns 0 or -1, then decodes all the bytes as
     * UTF-8. The caller owns and closes the stream.
     */
    private static String loadTextFile(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer)) > 0 ) {
            byteArrayOutputStream.write(buffer, 0, n);
        }
        return new String(byteArrayOutputStream.toByteArray(),"UTF8");
    }

    /**
     * Builds the path from the lowercase language code and the Configuration orientation constant
     * (1 for portrait, 2 for landscape). For a French portrait screen this gives
     * "kim/background_fr_1.png"; if that asset is missing, it falls back to
     * "kim/background_en_1.png".
     */
    private Drawable loadBackgroundFile(AssetManager assetManager){
        InputStream stream = null;
        String availableLanguage = Locale.getDefault().getLanguage().toLowerCase();
        int orientation = getResources().getConfiguration().orientation;
        String path = "kim/background_"+availableLanguage+"_"+orientation+".png";
        Log.d(Starter.class.getName(), path);
        try {

            stream = assetManager.open(path);


        } catch (IOException e) {
            try {

                stream = assetManager.open("kim/background_en_"+orientation+".png");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        Drawable background = Drawable.createFromStream(stream, null);
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return background;
    }
}
