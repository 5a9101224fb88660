/*
 * Tests how MainActivity obtains an image and transforms it, by checking the size and sample
 * pixels of the bitmap behind the output view. Host.pick supplies a four-colour PNG, 60x40 unless
 * a case says otherwise, so each corner's colour shows where that corner ended up. Picked images
 * appear as soon as the result is delivered. Shared and viewed images go through the activity's
 * intent handling and have to be awaited.
 */
package com.welribex.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J3 pick, J4 open, J5 and J6 mirror, J7 flip. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Callers use this only after an image has loaded, when the output view holds a bitmap.
     */
    static Bitmap shown(MainActivity activity) {
        ImageView output = activity.findViewById(R.id.outputview);
        return ((BitmapDrawable) output.getDrawable()).getBitmap();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Compares a single WxH string so that a failure shows both dimensions at once.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void pickShowsTheCroppedFileWithTheFlipButtons() throws Exception {
        Intent picker = Host.pick(main, 60, 40);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picker is asked to crop and to write PNG to the output uri. The activity then keeps
        // that same uri as mImageUri.
        assertEquals("true", picker.getStringExtra("crop"));
        assertEquals("PNG", picker.getStringExtra("outputFormat"));
        Bitmap bitmap = shown(main);
        assertSize(60, 40, bitmap);
        // Red at the top left and white at the bottom right mean the picked file is shown neither
        // turned nor flipped.
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(59, 39));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sethorizontal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.setvertical).getVisibility());
        assertEquals(picker.getParcelableExtra("output"), main.mImageUri);
    }

    @Test
    public void pickSamplesByTheLongerSide() throws Exception {
        // Each row gives width, height and the expected longer side. A longer side of 1999 is
        // kept, 2000 becomes 1000 and 4000 becomes 1333, that is, divided by 2 and then by 3. The
        // same holds with the sides swapped.
        int[][] cases = {{1999, 10, 1999}, {2000, 10, 1000}, {4000, 10, 1333},
                {10, 1999, 1999}, {10, 2000, 1000}, {10, 4000, 1333}};
        for (int[] c : cases) {
            Host.pick(main, c[0], c[1]);
            Bitmap bitmap = shown(main);
            assertEquals(c[0] + "x" + c[1], c[2], Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    @Test
    public void sharedAndViewedImagesLoadWithinTwoThirdsOfTheScreen() throws Exception {
        // A 600x400 file on external storage, handed in once as a SEND stream and once as VIEW
        // data.
        Uri uri = Uri.fromFile(Host.image(new File(Environment.getExternalStorageDirectory(), "shared.png"), 600, 400));
        Intent[] intents = {new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri),
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")};
        for (Intent intent : intents) {
            final MainActivity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            Host.await(() -> opened.mImageUri != null);
            assertEquals(uri, opened.mImageUri);
            Bitmap bitmap = shown(opened);
            // Whatever the file's size, the result is imageWidth wide and two thirds of that high,
            // using integer division: 720 wide gives 480.
            assertSize(opened.imageWidth, opened.imageWidth * 2 / 3, bitmap);
            assertEquals(Color.RED, bitmap.getPixel(0, 0));
        }
    }

    @Test
    public void withoutALoadedImageNoFlipShowsAndEditStaysClickable() throws Exception {
        MainActivity launched = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(View.GONE, launched.findViewById(R.id.sethorizontal).getVisibility());

        // A file uri that does not exist makes the load fail with a toast naming the uri, and the
        // flip buttons stay hidden.
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "missing.png"));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")).setup().get();
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load image " + uri, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, opened.findViewById(R.id.sethorizontal).getVisibility());
        assertEquals(View.GONE, opened.findViewById(R.id.setvertical).getVisibility());
        // Tapping edit with nothing loaded must neither crash nor leave the button unclickable.
        opened.findViewById(R.id.editImageViewId).performClick();
        assertTrue(opened.findViewById(R.id.editImageViewId).isClickable());
    }

    @Test
    public void mirrorLeftRightDoublesTheWidthOnce() throws Exception {
        Host.pick(main, 60, 40);
        // Mirroring left to right sets the image beside its reversed copy, so 60 wide becomes 120.
        // Green meets green at columns 59 and 60, and red sits at both outer edges.
        tap(R.id.horizontal);
        Bitmap bitmap = shown(main);
        assertSize(120, 40, bitmap);
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.GREEN, bitmap.getPixel(59, 0));
        assertEquals(Color.GREEN, bitmap.getPixel(60, 0));
        assertEquals(Color.RED, bitmap.getPixel(119, 0));
        // A second tap leaves the width at 120, so the mirror applies once rather than once per
        // tap.
        tap(R.id.horizontal);
        assertSize(120, 40, shown(main));
    }

    @Test
    public void mirrorTopBottomDoublesTheHeightAndFollowsALeftRightPass() throws Exception {
        Host.pick(main, 60, 40);
        // Mirroring top to bottom works the same way downwards: 40 high becomes 80, blue meets
        // blue at rows 39 and 40, and row 79 ends in red.
        tap(R.id.vertical);
        Bitmap bitmap = shown(main);
        assertSize(60, 80, bitmap);
        assertEquals(Color.BLUE, bitmap.getPixel(0, 39));
        assertEquals(Color.BLUE, bitmap.getPixel(0, 40));
        assertEquals(Color.RED, bitmap.getPixel(0, 79));
        tap(R.id.vertical);
        assertSize(60, 80, shown(main));

        Host.pick(main, 60, 40);
        // Left-right followed by top-bottom gives 120x80 with red in all four corners and white
        // meeting at the centre, at (59,39) and (60,40).
        tap(R.id.horizontal);
        tap(R.id.vertical);
        bitmap = shown(main);
        assertSize(120, 80, bitmap);
        int[][] corners = {{0, 0}, {119, 0}, {0, 79}, {119, 79}};
        for (int[] corner : corners) {
            assertEquals(Color.RED, bitmap.getPixel(corner[0], corner[1]));
        }
        assertEquals(Color.WHITE, bitmap.getPixel(59, 39));
        assertEquals(Color.WHITE, bitmap.getPixel(60, 40));
    }

    @Test
    public void flipTurnsTheImageInPlace() throws Exception {
        Host.pick(main, 60, 40);
        // A flip keeps the size and moves pixels in place. The horizontal flip brings green to
        // (0,0); the vertical flip then brings white, the original bottom right, there.
        tap(R.id.sethorizontal);
        assertEquals(Color.GREEN, shown(main).getPixel(0, 0));
        tap(R.id.setvertical);
        Bitmap bitmap = shown(main);
        assertSize(60, 40, bitmap);
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
    }
}
