/*
 * Home screen showing the pvm_main_first layout; each public handler starts one screen: the
 * browser, the link screen or the saved videos.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeVel.fb.video.downloader.R;

/**
 * Home screen, opened once the privacy text is accepted: its buttons open the browser, the link
 * screen and the saved videos.
 */
public class pvm_MainFirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pvm_main_first);
    }

    /**
     * onCreate sets no click listeners, so the buttons reach these handlers only by name through
     * the layout; the names and the single View parameter must stay as they are.
     */
    public void openBrowser(View view) {
        startActivity(new Intent(this, pvm_FbBrowserMain.class));
    }

    public void openLink(View view) {
        startActivity(new Intent(this, pvm_ActivityFromLin.class));
    }

    public void openDownloads(View view) {
        startActivity(new Intent(this, pvm_ActivityDownloads.class));
    }
}
