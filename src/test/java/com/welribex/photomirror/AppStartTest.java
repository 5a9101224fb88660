/*
 * Robolectric tests of the launch path and the first screen. The splash tests start the launcher
 * activity through Host, advance the main looper's virtual clock and check what was started. The
 * locale test runs the splash under several resource qualifiers and reads the language name stored
 * in the photomirror preferences. The main-screen test waits for a log line before it checks the
 * layers, the ad and the tracker.
 */
package com.welribex.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 launch and J2 main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns null when the splash has written nothing under locale.
     */
    private static String storedLocale() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("photomirror", Context.MODE_PRIVATE)
                .getString("locale", null);
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void launchStoresTheLanguageAndOpensMainAfterTheSplash() throws Exception {
        Activity splash = Host.launch();
        assertEquals("Portugese", storedLocale());
        // Nothing has started at 2500 ms, yet MainActivity has started 500 ms later, so the splash
        // delay must fall after 2500 ms and no later than 3000 ms.
        Host.idle(2500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Host.idle(500);
        Activity main = Host.next(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        Host.install();
        ActivityController<SplashSCREEN> splash = Robolectric.buildActivity(SplashSCREEN.class).setup();
        // Back is pressed and the activity torn down before the delay runs out; idling 3000 ms
        // afterwards must still start nothing.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Host.idle(3000);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void localeNamesFallBackToEnglish() throws Exception {
        // Each pair maps qualifiers to the stored name. French is not among the handled languages
        // and falls back to English.
        String[][] cases = {{"en-rUS", "English"}, {"it-rIT", "Italian"}, {"sv-rSE", "Swedish"},
                {"zh-rCN", "Chinese"}, {"es-rES", "Spanish"}, {"fr-rFR", "English"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            Robolectric.buildActivity(SplashSCREEN.class).setup();
            assertEquals(c[0], c[1], storedLocale());
        }
    }

    @Test
    public void mainScreenShowsItsLayersArtAdAndTracker() throws Exception {
        Host.install();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper until the key line is logged, because it can come after setup
        // returns.
        Host.await(() -> Host.logged(MainActivity.LOG_TAG, "api-key: YOUR_AVIARY_API_KEY"));
        ViewGroup content = main.findViewById(android.R.id.content);
        // The content view holds exactly two children: one layer holding the output image and one
        // holding the pick button.
        assertEquals(2, content.getChildCount());
        assertNotNull(content.getChildAt(0).findViewById(R.id.outputview));
        assertNotNull(content.getChildAt(1).findViewById(R.id.getimg));
        ImageView output = main.findViewById(R.id.outputview);
        // Before any pick, the output view shows the information drawable.
        assertEquals(R.drawable.information, shadowOf(output.getDrawable()).getCreatedFromResId());
        LinearLayout ads = main.findViewById(R.id.ad_linearlayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertTrue(Host.logged("Tracker", "screen=Main Activity"));
        // No alert dialog may be created on a plain start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
    }
}
