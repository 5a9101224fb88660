/*
 * Tests against the stub Parse server. One test writes a Category row and reads it back field by
 * field; another checks that the MoreApps screen lists the rows for the stored language. setUp
 * clears listFromParse because MoreApps fills that static list and the tests wait for it to become
 * non-null. The listing test deletes every existing row first, so only the four rows it saves can
 * match.
 */
package com.welribex.photomirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

/** J17 write an app row, J11 more apps; needs the server of stubs/server running. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = Host.install();
        // Cleared so that a list left by an earlier test cannot satisfy the waits below.
        Constant.listFromParse = null;
    }

    /**
     * An 8x8 blue PNG. The read-back test compares the stored file with a second call, which
     * relies on the encoder producing the same bytes each time.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Category save(String name, String language) throws Exception {
        Category row = new Category();
        row.setAppName(name);
        // The id is the name's length, so Sketch Pad, ten characters including the space, reads
        // back as 10.
        row.setAppId(name.length());
        row.setAppDesc("About " + name);
        row.setAppUrl("http://apps.example/" + name.replace(' ', '_'));
        ParseFile image = new ParseFile("icon.png", png());
        // The file is saved before the row that refers to it.
        image.save();
        row.setAppImage(image);
        row.setlanguage(language);
        row.save();
        return row;
    }

    @Test
    public void aRowWrittenThroughCategoryReadsBack() throws Exception {
        String id = save("Sketch Pad", "Italian").getObjectId();
        Category row = ParseQuery.getQuery(Category.class).get(id);
        assertEquals("Sketch Pad", row.getappName());
        assertEquals(Integer.valueOf(10), row.getAppId());
        assertEquals("About Sketch Pad", row.getAppDesc());
        assertEquals("http://apps.example/Sketch_Pad", row.getAppUrl());
        assertEquals("Italian", row.getlanguage());
        assertArrayEquals(png(), row.getAppImage().getData());
    }

    @Test
    public void moreAppsListsTheStoredLanguageWithoutPhotoMirror() throws Exception {
        for (Category old : ParseQuery.getQuery(Category.class).find()) {
            old.delete();
        }
        // Four rows are saved: three Swedish, one of which carries the app's own name, and one
        // English. With Swedish stored as the locale, the screen must show exactly the other two
        // Swedish rows.
        save("Photo Mirror", "Swedish");
        save("Collage", "Swedish");
        save("Frames", "Swedish");
        save("Stickers", "English");
        app.getSharedPreferences("photomirror", Context.MODE_PRIVATE).edit().putString("locale", "Swedish").commit();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pick(main, 60, 40);
        main.findViewById(R.id.save).performClick();
        main.findViewById(R.id.moreapps).performClick();
        Activity more = Host.next(main);
        // The waits come in order: first the query filling the static list, then the list view
        // laying out both rows, then each row's icon, which arrives through ImageLoader's
        // background download.
        Host.await(() -> Constant.listFromParse != null);
        final ListView list = more.findViewById(R.id.more_apps_list);
        Host.await(() -> list.getChildCount() == 2);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.app_name)).getText().toString();
            names.add(name);
            assertEquals("About " + name, ((TextView) row.findViewById(R.id.app_desc)).getText().toString());
            Host.await(() -> ((ImageView) row.findViewById(R.id.app_image)).getDrawable() != null);
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Collage", "Frames")), names);

        // The names are compared as a set because the row order is not fixed. The click target is
        // checked against the first entry of listFromParse, which the adapter reads by position.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Constant.listFromParse.get(0).getAppUrl(), open.getDataString());
    }

    @Test
    public void withoutNetworkMoreAppsSaysSoAndQueriesNothing() throws Exception {
        // With no active network, isNetworkconn is false. The toast appears during setup, and
        // after a second of looper time no query has filled the list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MoreApps.class).setup();
        assertEquals("Network is not available", ShadowToast.getTextOfLatestToast());
        Host.idle(1000);
        assertNull(Constant.listFromParse);
    }
}
