/*
 * Shows a privacy text on first launch and forwards to pvm_MainFirstActivity once it is accepted.
 * onCreate checks the "firstTimeprefs_vila" flag in the "prefs_vila" preferences, and if it is
 * already false, initializes Mobile Ads and forwards at once. Otherwise it reads the
 * pvm_privacy.txt asset on a worker thread, renders it as HTML on the main thread, and waits for
 * the accept button, which calls acceptPrivacy to clear the flag and forward the same way.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeVel.fb.video.downloader.R;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class pvm_PrivacyEntryActivity extends AppCompatActivity {

    private SharedPreferences prefs;


    TextView infoView;
    StringBuilder contentBuilder = new StringBuilder();
    BufferedReader reader = null;


    /**
     * Clearing the flag first sends every later launch through the shortcut in onCreate; finish
     * drops this screen from the back stack.
     */
    public void acceptPrivacy() {
        prefs.edit().putBoolean("firstTimeprefs_vila", false).apply();
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        Intent i = new Intent(this, pvm_MainFirstActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("prefs_vila", Context.MODE_PRIVATE);

        // The flag defaults to true, so a fresh install shows the privacy screen.
        if (!prefs.getBoolean("firstTimeprefs_vila", true)) {
            MobileAds.initialize(this, getResources().getString(R.string.app_id));
            Intent i = new Intent(this, pvm_MainFirstActivity.class);
            startActivity(i);
            finish();
        } else
            {
            setContentView(R.layout.activity_pvm_privacy_entry);
            infoView = findViewById(R.id.tv_info);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        reader = new BufferedReader(new InputStreamReader(getAssets().open("pvm_privacy.txt")));

                        // read the whole file line by line
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line endings, so lines are joined directly; any
                            // layout in the shown text comes from the HTML markup parsed later.
                            contentBuilder.append(line);
                        }
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Views may only be touched on the UI thread, hence the post; it also runs
                    // after an IOException, showing whatever was read, possibly nothing.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            infoView.setText(Html.fromHtml(contentBuilder.toString().trim()));
                        }
                    });

                }
            });
            thread.start();

            // The button is wired at once, so it can be pressed before the text has loaded.
            findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    acceptPrivacy();
                }
            });

        }


    }
}
