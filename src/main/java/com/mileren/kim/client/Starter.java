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

/**
 * Entry activity. When launched with ACTION_RUN it starts the class named in an asset. Otherwise
 * it hands off to the app in BuildConfig.appId, or shows a download screen when that app is not
 * installed.
 */
public class Starter extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_RUN)){
            InputStream sc = null;
            try {
                sc = getAssets().open("kim/cls.txt");
            // The whole content of "kim/cls.txt" is used as the class name. It must be a fully
            // qualified name with no trailing newline or spaces, or Class.forName fails and
            // nothing is started.
            Intent _intent = new Intent(getBaseContext(),Class.forName(loadTextFile(sc)));
            startActivity(_intent);} catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    if (sc != null)
                    sc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs in finally, so this activity closes even when the class cannot be loaded.
                finish();
            }

        }else{
            Log.d(this.getClass().getName(),BuildConfig.appId);
            Intent intent = getPackageManager().getLaunchIntentForPackage(BuildConfig.appId);
            // Falls back to the ".debug" package id when the release id is not installed.
            if (intent==null) intent = getPackageManager().getLaunchIntentForPackage(BuildConfig.appId+".debug");
            if (intent != null){
                intent.setAction(Intent.ACTION_RUN);
                // Retargets the launch intent to a fixed activity in the package that was found,
                // release or ".debug". The "appname" extra tells it which package started it.
                intent.setClassName(intent.getComponent().getPackageName(), "com.mileren.kim.app.Activity.Drawer");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appname",getApplicationContext().getPackageName());
                startActivity(intent);
                finish();
            }else {
                // The activity stays open on the download screen. onResume checks again each time
                // it returns, so an app installed in the meantime is then launched.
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

    private void showDownload(){
        int orientation;
        int imageDim;
        int translate;
        int textSize;
        Display display = getWindowManager().getDefaultDisplay();
        // w is the display height in the current orientation, and every size below is derived from
        // it. For a phone at height 1280: icon 213, top margin 213, text 16. For a tablet at
        // height 800: icon 160, margin 80, text 17.
        int w= display.getHeight();
        if(isTablet(getBaseContext())) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            imageDim=w/5;
            translate=w/10;
            textSize = w/45;
        }else{
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            imageDim=w/6;
            translate=w/6;
            textSize = w/80;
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
        RelativeLayout.LayoutParams _vlmpl = new RelativeLayout.LayoutParams(imageDim,imageDim);
        _vlmpl.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        _vlmpl.setMargins(0,translate,0,0);
        iconView.setLayoutParams(_vlmpl);
        // A fixed id lets nameView be placed BELOW the icon. It must stay unique within this
        // layout.
        iconView.setId(42424242);
        try {
            Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
            iconView.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        relativeLayout.addView(iconView);

        TextView nameView = new TextView(getBaseContext());
        RelativeLayout.LayoutParams _tlmpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        _tlmpl.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        _tlmpl.addRule(RelativeLayout.BELOW,iconView.getId());
        nameView.setLayoutParams(_tlmpl);
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);


            CharSequence applicationName  = getPackageManager().getApplicationLabel(ai);
            nameView.setText(applicationName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        nameView.setTextSize(textSize);
        nameView.setTextColor(Color.rgb(00, 168, 231));
        relativeLayout.addView(nameView);

        setContentView(relativeLayout);
    }

    /**
     * Large and xlarge screen layouts both count as tablets.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the stream to its end and decodes the bytes as UTF-8. The caller closes the stream.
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

    private Drawable loadBackgroundFile(AssetManager assetManager){
        InputStream sc = null;
        // Builds a path such as "kim/background_de_1.png", where the number is the Configuration
        // orientation value. A missing language file falls back to the English one for the same
        // orientation.
        String availableLanguage = Locale.getDefault().getLanguage().toLowerCase();
        int orientation = getResources().getConfiguration().orientation;
        String title = "kim/background_"+availableLanguage+"_"+orientation+".png";
        Log.d(Starter.class.getName(), title);
        try {

            sc = assetManager.open(title);


        } catch (IOException e) {
            try {

                sc = assetManager.open("kim/background_en_"+orientation+".png");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        Drawable background = Drawable.createFromStream(sc, null);
        try {
            if (sc != null)
                sc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return background;
    }
}
