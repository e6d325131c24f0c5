/*
 * Robolectric tests of pvm_FbBrowserMain. Ordinary pages load in the WebView, while a
 * video_redirect link is overridden and raises a "Choose your action" dialog: its positive button
 * loads the direct video address, and its neutral button downloads the video. A download needs
 * both storage permissions. It ends with the file in VideoFbDownloader under external storage, a
 * notification with id 10 on channel-01, and a media scan of the file. LookupSite is built over a
 * temporary folder before each test and stopped after it.
 */
package com.ixbeVel.fb.video.downloader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixbeVel.fb.video.downloader.R;

import catchtube.LookupSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadTest {
    /**
     * Both permissions, in this order; the denied case compares the requested array with this one
     * element by element.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String VIDEO = "https://catch.tube/videos/4242.mp4";
    /**
     * A video_redirect link whose src parameter is VIDEO percent-encoded; the third test cuts off
     * everything from &source onwards to build a link without its end marker.
     */
    private static final String REDIRECT = "https://m.facebook.com/video_redirect/?src="
            + "https%3A%2F%2Fcatch.tube%2Fvideos%2F4242.mp4&source=misc&id=4242";

    @Rule
    public TemporaryFolder siteFolder = new TemporaryFolder();
    private LookupSite site;
    private byte[] video;

    @Before
    public void startSite() throws Exception {
        // A fixed seed gives the same 200,000 bytes on every run, so a failure is repeatable, and
        // the downloaded copy is compared with them byte for byte.
        video = new byte[200_000];
        new Random(11).nextBytes(video);
        Files.write(new File(siteFolder.getRoot(), "4242.mp4").toPath(), video);
        site = new LookupSite(siteFolder.getRoot());
    }

    @After
    public void stopSite() {
        site.stop();
    }

    @Test
    public void downloadVideoSavesTheLinkedVideoWithANotification() throws Exception {
        // Granted before the activity is built, so the neutral button downloads at once instead of
        // asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        pvm_FbBrowserMain browser = Robolectric.buildActivity(pvm_FbBrowserMain.class,
                new Intent().putExtra("url", "https://m.facebook.com/watch")).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        assertEquals("https://m.facebook.com/watch", shadowOf(web).getLastLoadedUrl());

        choose(web, REDIRECT, DialogInterface.BUTTON_NEUTRAL);
        NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download ends on another thread. Each pass sleeps 10 ms and advances the main looper
        // by 100 ms, until the media scanner records a path or 500 passes (about 5 s of real
        // sleep) have run.
        for (int i = 0; i < 500 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Video Downloaded", notificationText(notifications));
        // The channel id and its importance are checked too, so renaming channel-01 or lowering
        // its importance fails here.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("channel-01").getImportance());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "VideoFbDownloader").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("VidDownload-[-0-9]+\\.mp4"));
        assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void browsingFollowsThePageAndWatchVideoLoadsTheDirectAddress() {
        pvm_FbBrowserMain browser = Robolectric.setupActivity(pvm_FbBrowserMain.class);
        WebView web = browser.findViewById(R.id.webView);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("https://m.facebook.com", shadowWeb.getLastLoadedUrl());
        // Returning false lets the WebView load an ordinary page itself, with no dialog.
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/home"));

        shadowWeb.performSuccessfulPageLoadClientCallbacks();
        choose(web, REDIRECT, DialogInterface.BUTTON_POSITIVE);
        // The positive button loads the decoded src, VIDEO, and also writes it into urlBox.
        assertEquals(VIDEO, shadowWeb.getLastLoadedUrl());
        assertEquals(VIDEO, ((TextView) browser.findViewById(R.id.urlBox)).getText().toString());

        browser.findViewById(R.id.btn_reload).performClick();
        assertEquals(1, shadowWeb.getReloadInvocations());
        shadowWeb.pushEntryToHistory("https://m.facebook.com");
        shadowWeb.pushEntryToHistory(VIDEO);
        // With two history entries, back goes back in the WebView instead of closing the activity.
        browser.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void downloadVideoNeedsStorageAndALinkWithItsEndMarker() {
        pvm_FbBrowserMain browser = Robolectric.setupActivity(pvm_FbBrowserMain.class);
        WebView web = browser.findViewById(R.id.webView);
        choose(web, REDIRECT, DialogInterface.BUTTON_NEUTRAL);
        // Nothing is granted yet, so the neutral button only asks for both storage permissions.
        assertArrayEquals(STORAGE, shadowOf(browser).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Cutting at &source leaves the src value with nothing after it. extractVideoUrl then
        // gives null, and the neutral button neither posts a notification nor saves a file.
        String unended = REDIRECT.substring(0, REDIRECT.indexOf("&source"));
        assertNull(browser.extractVideoUrl(unended));
        choose(web, unended, DialogInterface.BUTTON_NEUTRAL);
        NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        String[] saved = new File(Environment.getExternalStorageDirectory(), "VideoFbDownloader").list();
        assertTrue(saved == null || saved.length == 0);
    }

    /**
     * The link must be overridden and must open the dialog titled Choose your action. The chosen
     * button is then clicked, and the queued main-looper tasks run so that its effects can be
     * checked.
     */
    private static void choose(WebView web, String link, int button) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Choose your action", title.getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String notificationText(NotificationManager notifications) {
        // Returns the text of the notification posted with id 10, or null if none was posted.
        Notification notification = shadowOf(notifications).getNotification(10);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
