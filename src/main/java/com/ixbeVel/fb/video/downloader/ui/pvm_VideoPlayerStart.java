/*
 * Plays the video at the address passed in the "videoFull" extra in a VideoView with a standard
 * media controller, starting as soon as the video is prepared and closing the activity when
 * playback ends.
 */
package com.ixbeVel.fb.video.downloader.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeVel.fb.video.downloader.R;

public class pvm_VideoPlayerStart extends AppCompatActivity  {
    Context context;
    VideoView videoView;
    MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the content view is set, as window features must be; it makes the
        // action bar overlay the content.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate( savedInstanceState );
        setContentView(R.layout.video_pvm_first);
        context=this;
        videoView = findViewById(R.id.play_video);
        String videoFull = getIntent().getStringExtra("videoFull");
        // VideoView prepares the address asynchronously, and playback waits for onPrepared below.
        videoView.setVideoURI(Uri.parse(videoFull));
         mediaController=new MediaController(context);
        mediaController.setAnchorView(videoView);
        // The controller is anchored to the video view and drives it, so its play, pause and seek
        // buttons act on this playback.
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation finishes; the size-change listener
                // attached next has an empty body.
                videoView.start();

                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
              // Finishing on completion returns the user to the previous screen after one
              // play-through.
              finish();
            }
        });

    }


}
