/*
 * Tests the entry screen pvm_PrivacyEntryActivity. On first run it fills tv_info with the privacy
 * text, and btn_accept stores false under firstTimeprefs_vila in prefs_vila and opens
 * pvm_MainFirstActivity. Once that flag is stored, a new launch skips the text and goes straight
 * to home.
 */
package com.ixbeVel.fb.video.downloader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixbeVel.fb.video.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyEntryActivityTest {

    @Test
    public void firstLaunchShowsThePrivacyTextAndAcceptOpensHomeForGood() throws Exception {
        pvm_PrivacyEntryActivity first = Robolectric.setupActivity(pvm_PrivacyEntryActivity.class);
        TextView info = first.findViewById(R.id.tv_info);
        // The text may come after setup, so the looper is idled up to 200 times, 10 ms apart. The
        // <li> check expects the HTML to be rendered, not shown as tags.
        for (int i = 0; i < 200 && info.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(info.getText().toString().contains("VideoFbDownloader"));
        assertFalse(info.getText().toString().contains("<li>"));

        first.findViewById(R.id.btn_accept).performClick();
        assertFalse(first.getSharedPreferences("prefs_vila", Context.MODE_PRIVATE)
                .getBoolean("firstTimeprefs_vila", true));
        assertOpensHome(first);

        pvm_PrivacyEntryActivity later = Robolectric.setupActivity(pvm_PrivacyEntryActivity.class);
        // No btn_accept on a later launch means the privacy layout is never shown.
        assertNull(later.findViewById(R.id.btn_accept));
        assertOpensHome(later);
    }

    private static void assertOpensHome(pvm_PrivacyEntryActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(pvm_MainFirstActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
