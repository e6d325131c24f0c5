/*
 * Shows a preview image for a video address received in the "StringIneedVideo" extra, with a
 * banner ad, and hands the same address to pvm_VideoPlayerStart for playback. onCreate loads the
 * ad and the image, and PlayActivity forwards videoUrl under the "videoFull" key.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixbeVel.fb.video.downloader.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class pvm_VideoPlayerBig extends AppCompatActivity  {
    /**
     * Stays null when the intent has no extras, and PlayActivity then passes null on.
     */
    String videoUrl;
    Bundle extras;

    public void PlayActivity(View view) {
        startActivity(new Intent(this, pvm_VideoPlayerStart.class).putExtra("videoFull", videoUrl));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.player_apvmctvity );
        ImageView imageView = findViewById( R.id.imageVideo );
        AdView adView = findViewById( R.id.adView );


        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view is only made visible here, once an ad has loaded; a failed load leaves the
        // visibility set by the layout.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });


        extras = getIntent().getExtras();
        if (extras == null) {
            videoUrl= null;

        } else {
            videoUrl= extras.getString("StringIneedVideo");

            RequestOptions options = RequestOptions
                    .placeholderOf(R.drawable.lncher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            RequestManager glideRequestManager = Glide.with(this);
            // Defaults are applied to the manager before asBitmap, so the request built next uses
            // the launcher placeholder and caches all data on disk.
            glideRequestManager.applyDefaultRequestOptions(options);
            RequestBuilder<Bitmap> builder = glideRequestManager
                    .asBitmap();
            // Loads the address as a bitmap into the image view, with the placeholder shown until
            // it arrives.
            builder.load(videoUrl);
            builder.into(imageView);

        }



    }



}
