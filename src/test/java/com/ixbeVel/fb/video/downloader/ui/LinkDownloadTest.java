/*
 * Robolectric tests of pvm_ActivityFromLin. It takes a link typed into edit_url_fac or shared as
 * ACTION_SEND text and, on the download button, checks it and looks it up. It then either
 * downloads the video with a progress text or offers the browser for a link the lookup does not
 * find. Each test builds LookupSite over a temporary folder holding only 1234567890.mp4 and grants
 * storage first. waitFor() lets worker threads finish by sleeping and idling the main looper.
 */
package com.ixbeVel.fb.video.downloader.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LinkDownloadTest {
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder siteFolder = new TemporaryFolder();
    private LookupSite site;
    private byte[] video;

    @Before
    public void startLookupSite() throws Exception {
        // 300,000 random bytes from seed 7. At 1,048,576 bytes per Mb this is 0.286, which the
        // progress text must show as 0.29Mb.
        video = new byte[300_000];
        new Random(7).nextBytes(video);
        Files.write(new File(siteFolder.getRoot(), "1234567890.mp4").toPath(), video);
        site = new LookupSite(siteFolder.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @After
    public void stopLookupSite() {
        site.stop();
    }

    @Test
    public void sharedLinkToAKnownVideoIsSavedWithProgressBesideEarlierOnes() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoFbDownloader");
        folder.mkdirs();
        // Fifty files are already named @SavingVideo0 to @SavingVideo49, each holding its own
        // index byte. The new download must take the next free name, @SavingVideo50, and leave
        // them all untouched.
        for (int n = 0; n < 50; n++) {
            Files.write(new File(folder, "@SavingVideo" + n + ".mp4").toPath(), new byte[]{(byte) n});
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.facebook.com/watch/?v=1234567890");
        pvm_ActivityFromLin screen = Robolectric.buildActivity(pvm_ActivityFromLin.class, share).setup().get();
        TextView progressText = screen.findViewById(R.id.textViewProgressOne);
        List<String> shown = new ArrayList<>();
        // Records every text the progress view shows, since the last progress text is replaced by
        // Completed before the test looks.
        progressText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        screen.findViewById(R.id.fa_down_fab).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_circular).getVisibility());
        waitFor(() -> shown.contains("Completed"));

        // 51 is the fifty earlier files plus the new one; an overwrite would leave 50.
        assertEquals(51, folder.list().length);
        for (int n = 0; n < 50; n++) {
            assertArrayEquals(new byte[]{(byte) n}, Files.readAllBytes(new File(folder, "@SavingVideo" + n + ".mp4").toPath()));
        }
        File saved = new File(folder, "@SavingVideo50.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertTrue(shown.contains("0.29Mb/0.29Mb"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    public void lookupEndingAfterTheScreenIsGoneDoesNothing() throws Exception {
        // SiteLinkTask is private, so it is built by reflection with its outer activity and a link
        // whose id, 555, has no file in the site folder. Clearing activityRef makes the task see
        // no screen when it ends.
        Class<?> task = Class.forName(pvm_ActivityFromLin.class.getName() + "$SiteLinkTask");
        Constructor<?> create = task.getDeclaredConstructor(pvm_ActivityFromLin.class, String.class);
        create.setAccessible(true);
        @SuppressWarnings("unchecked")
        AsyncTask<Void, Void, Void> lookup = (AsyncTask<Void, Void, Void>) create.newInstance(
                Robolectric.setupActivity(pvm_ActivityFromLin.class), "https://www.facebook.com/watch/?v=555");
        Field activityRef = task.getDeclaredField("activityRef");
        activityRef.setAccessible(true);
        ((WeakReference<?>) activityRef.get(lookup)).clear();

        // execute().get() waits for the background part, and idling runs its main-thread result.
        // No dialog may appear, because the activity reference is empty.
        lookup.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void linkTheSiteDoesNotKnowOffersTheBrowser() throws Exception {
        pvm_ActivityFromLin screen = Robolectric.setupActivity(pvm_ActivityFromLin.class);
        ((EditText) screen.findViewById(R.id.edit_url_fac)).setText("https://www.facebook.com/watch/?v=555");
        screen.findViewById(R.id.fa_down_fab).performClick();
        // 555 has no file in the site folder, so the lookup ends in a dialog; its positive button
        // must start pvm_FbBrowserMain and finish this screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(pvm_FbBrowserMain.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void checkedMistakesStopBeforeTheLookup() {
        pvm_ActivityFromLin screen = Robolectric.setupActivity(pvm_ActivityFromLin.class);
        EditText box = screen.findViewById(R.id.edit_url_fac);
        View download = screen.findViewById(R.id.fa_down_fab);

        // An empty box does nothing: no toast and no field error.
        download.performClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(box.getError());

        // Each step changes one input so that a different check fires: a youtube link gives a
        // toast, and a non-facebook link gives a field error.
        box.setText("https://www.youtube.com/watch?v=1");
        download.performClick();
        assertEquals("Not valid URL,Download from youtube not allowed", ShadowToast.getTextOfLatestToast());

        box.setText("https://vimeo.com/1234567890");
        download.performClick();
        assertEquals("Invalid URL,only facebook downloads are allowed", box.getError().toString());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        box.setText("https://www.facebook.com/watch/?v=1234567890");
        download.performClick();
        assertEquals("No Internet!", ShadowToast.getTextOfLatestToast());

        // The network is still missing here, yet the permission request with code 20 is made, so
        // the storage check does not wait on the network check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        download.performClick();
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(20, shadowOf(screen).getLastRequestedPermission().requestCode);

        // None of these clicks hid the button or got as far as the lookup's dialog.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms and running main-looper tasks each time (about 10 s
     * in all), then asserts the condition so that a timeout fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
