/*
 * Tests the back key, the two link views, and the ad and analytics calls, on a MainActivity that
 * setUp builds after Host has mounted storage and granted permissions. Back goes through
 * dispatchKeyEvent so that the activity's own key handling runs. The ad test reads the Ads and
 * Tracker log tags rather than inspecting the ad views.
 */
package com.welribex.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14 back key, J15 links, J16 ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackLinksAdsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void pressBack() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstBackAsksForARatingAndTheSecondFinishes() {
        // Sets the rating helper's dontshow flag so that the only dialog that can appear is the
        // app's own rate prompt. allowBack is static, so it is set explicitly instead of relying
        // on whatever it held before.
        main.getSharedPreferences(main.getPackageName() + ".appirater", 0).edit().putBoolean("dontshow", true).commit();
        MainActivity.allowBack = false;
        pressBack();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate Photo Mirror", shadowOf(prompt).getTitle());
        assertFalse(main.isFinishing());
        // The second press finishes the activity without another prompt.
        pressBack();
        assertTrue(main.isFinishing());
    }

    @Test
    public void promoAndPrivacyOpenTheirAddresses() {
        main.findViewById(R.id.promotext).performClick();
        Intent promo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("http://promo.example/reload.aspx", promo.getDataString());
        main.findViewById(R.id.privacy_policy).performClick();
        assertEquals("http://www.privacy.example/privacy-policy.php", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsShowAndButtonClicksReachTheTracker() throws Exception {
        // 100 ms of looper time lets the banner and interstitial callbacks run before their log
        // lines are read.
        Host.idle(100);
        assertTrue(Host.logged("Ads", "banner loaded"));
        assertTrue(Host.logged("Ads", "interstitial shown"));
        // An image is picked first because the horizontal flip button is hidden until an image has
        // loaded.
        Host.pick(main, 60, 40);
        main.findViewById(R.id.sethorizontal).performClick();
        // The category names the screen and the label names the button, as the activity passes
        // them to sendClickEvent.
        assertTrue(Host.logged("Tracker", "&ea=Clicked, &ec=Main Activity, &el=horizontal Button, &t=event"));
    }
}
