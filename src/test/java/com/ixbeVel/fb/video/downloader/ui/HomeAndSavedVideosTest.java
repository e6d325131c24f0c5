/*
 * Robolectric tests of the home screen, the saved-videos list in pvm_ActivityDownloads and the two
 * player screens. Videos are written straight into VideoFbDownloader under external storage with
 * set modification times, so the list order can be checked. The activity is paused and resumed to
 * make it read the folder again. rowText() lays the RecyclerView out so that its rows exist as
 * children, and assertStarted() takes the next started intent, so each call uses up one.
 */
package com.ixbeVel.fb.video.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeVel.fb.video.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSavedVideosTest {

    @Test
    public void homeButtonsOpenTheBrowserTheLinkScreenAndTheSavedVideos() {
        pvm_MainFirstActivity home = Robolectric.setupActivity(pvm_MainFirstActivity.class);
        // Each click has its own assertStarted, since getNextStartedActivity removes the intent it
        // returns; checking them out of order would compare the wrong screen.
        home.findViewById(R.id.btn_browser).performClick();
        assertStarted(home, pvm_FbBrowserMain.class);
        home.findViewById(R.id.btn_link).performClick();
        assertStarted(home, pvm_ActivityFromLin.class);
        home.findViewById(R.id.btn_downloads).performClick();
        assertStarted(home, pvm_ActivityDownloads.class);
    }

    @Test
    public void savedVideosListNewestFirstAndReloadOnReturn() throws IOException {
        grantStorage();
        File folder = savedVideosFolder();
        // Times of 1,000,000 and 2,000,000 ms: the list must put the larger one, newer.mp4, first.
        saveVideo(folder, "older.mp4", 1_000_000L);
        File newer = saveVideo(folder, "newer.mp4", 2_000_000L);

        ActivityController<pvm_ActivityDownloads> controller =
                Robolectric.buildActivity(pvm_ActivityDownloads.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        assertEquals("newer.mp4", rowText(list, 0));
        assertEquals("older.mp4", rowText(list, 1));
        assertEquals(View.GONE, controller.get().findViewById(R.id.tvNofiles).getVisibility());

        saveVideo(folder, "newest.mp4", 3_000_000L);
        // The test relies on the activity reading the folder again on resume: it expects three
        // rows, with newest.mp4 on top.
        controller.pause().resume();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("newest.mp4", rowText(list, 0));

        // After the reload the order is newest, newer, older, so row 1 is newer.mp4, and the tap
        // must pass its absolute path to the preview.
        list.getChildAt(1).performClick();
        Intent preview = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(pvm_VideoPlayerBig.class.getName(), preview.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), preview.getStringExtra("StringIneedVideo"));
    }

    @Test
    public void emptySavedVideosFolderShowsTheNoFilesTextUntilAVideoIsSaved() throws IOException {
        grantStorage();
        File folder = savedVideosFolder();
        ActivityController<pvm_ActivityDownloads> controller =
                Robolectric.buildActivity(pvm_ActivityDownloads.class).setup();
        pvm_ActivityDownloads downloads = controller.get();
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.tvNofiles).getVisibility());
        // With an empty folder the list itself is hidden, not just empty.
        assertEquals(View.GONE, downloads.findViewById(R.id.recycler_view).getVisibility());

        saveVideo(folder, "first.mp4", 1_000_000L);
        controller.pause().resume();
        assertEquals(View.GONE, downloads.findViewById(R.id.tvNofiles).getVisibility());
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void previewTapOpensThePlayerWhichPlaysAndClosesAtTheEnd() throws IOException {
        String path = saveVideo(savedVideosFolder(), "clip.mp4", 1_000L).getAbsolutePath();
        pvm_VideoPlayerBig preview = Robolectric.buildActivity(pvm_VideoPlayerBig.class,
                new Intent().putExtra("StringIneedVideo", path)).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.adView).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) preview.findViewById(R.id.imageVideo)).getDrawable());
        preview.findViewById(R.id.imageVideo).performClick();
        Intent play = assertStarted(preview, pvm_VideoPlayerStart.class);
        assertEquals(path, play.getStringExtra("videoFull"));

        pvm_VideoPlayerStart player = Robolectric.buildActivity(pvm_VideoPlayerStart.class, play).setup().get();
        VideoView video = player.findViewById(R.id.play_video);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(path, shadowVideo.getVideoURIString());
        // The listeners are fired by hand: preparing must start the video, and completion must
        // finish the player.
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /**
     * Fails if the next started intent targets another class; otherwise returns it, so callers can
     * read its extras.
     */
    private static Intent assertStarted(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File savedVideosFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoFbDownloader");
        // Made here because the tests write files into it before any screen runs.
        folder.mkdirs();
        return folder;
    }

    /**
     * Writes three bytes and sets the modification time in ms since the epoch; only the name and
     * the time matter to the tests.
     */
    private static File saveVideo(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        file.setLastModified(modified);
        return file;
    }

    private static String rowText(RecyclerView list, int position) {
        // Runs pending tasks, then measures and lays out at 1080 by 1920 so that the adapter binds
        // its rows; without this layout, getChildAt gives null. The child index equals the
        // position only while all rows fit on screen.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(position)).getText().toString();
    }
}
