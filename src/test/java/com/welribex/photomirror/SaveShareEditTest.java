/*
 * Robolectric tests of saving, sharing and editing in MainActivity. setUp builds a fresh activity
 * after Host.install and gives it a picture through Host.pick. Save must overwrite the image file,
 * tell the media scanner and show the share buttons. Share writes toshare.png to the external
 * cache and starts a chooser around a SEND intent. Edit starts FeatherActivity for a result, and
 * its hi-res session row in FeatherContentProvider must be gone once the result or a cancel is
 * handled; the last test removes the editor's API key from the manifest meta-data and expects a
 * warning dialog.
 */
package com.welribex.photomirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.providers.FeatherContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J8 save, J9 share, J10 edit in the photo editor. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareEditTest {

    /**
     * setUp rebuilds this before every test, so no test sees another's taps or view state.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The later checks assume a picture 60 wide and 40 high: a horizontal mirror gives 120,
        // and the unmirrored share reads the bottom-right pixel (59, 39).
        Host.pick(main, 60, 40);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Counts the rows FeatherContentProvider holds for one session id. That column is the primary
     * key and inserts replace, so the answer is 0 or 1, and the cursor is closed before returning.
     */
    private int sessionRows(String sessionId) {
        Cursor rows = main.getContentResolver().query(
                FeatherContentProvider.SessionsDbColumns.getContentUri(main, sessionId), null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void saveWritesThePngOverTheImageAndShowsShareAndMoreApps() throws Exception {
        // Mirror first, so the file checked below is the mirrored picture, 60 doubled to 120 wide.
        tap(R.id.horizontal);
        tap(R.id.save);
        // Saving overwrites the picked image, so its path now holds the mirrored PNG.
        Bitmap saved = BitmapFactory.decodeFile(main.mImageUri.getPath());
        assertEquals(120, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(119, 0));
        assertEquals("Images saved to gallery.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.share).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.moreapps).getVisibility());
        // While the share buttons show, the ad strip is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ad_linearlayout).getVisibility());
        // The saved file must also go to the media scanner so the gallery lists it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(main.filePath));
    }

    @Test
    public void shareWritesToshareAndOpensAChooser() throws Exception {
        // Share follows a save, since share becomes visible only after saving (see the test
        // above).
        tap(R.id.save);
        tap(R.id.share);
        File shared = new File(main.getExternalCacheDir(), "toshare.png");
        // No mirror was applied, so the file keeps the 60 by 40 picture and (59, 39) is its
        // bottom-right pixel.
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(shared.getPath()).getPixel(59, 39));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share photo", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.welribex.photomirror"));
    }

    @Test
    public void editRoundTripsThroughTheEditor() throws Exception {
        // A service start recorded while the activity was set up. resolveService returns null
        // unless the manifest declares a service that matches it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(main.getPackageManager().resolveService(service, 0));
        tap(R.id.horizontal);
        tap(R.id.editImageViewId);
        // The edit view stays unclickable while the editor is open and becomes clickable again
        // once the result is handled (last assertion).
        assertFalse(main.findViewById(R.id.editImageViewId).isClickable());
        // The mirrored picture is written to mImageUri before the editor starts, because the
        // editor reads the image from that uri.
        assertEquals(120, BitmapFactory.decodeFile(main.mImageUri.getPath()).getWidth());
        // peek leaves the request queued, so later calls still see it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(FeatherActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(main.mImageUri, request.getData());
        File output = new File(((Uri) request.getParcelableExtra("output")).getPath());
        // The editor's output is to land in the public Pictures folder, under MirroEffect.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MirroEffect"), output.getParentFile());
        assertEquals("PNG", request.getStringExtra("output-format"));
        assertEquals(90, request.getIntExtra("output-quality", 0));
        assertEquals(391, request.getIntExtra("max-image-size", 0));
        String session = request.getStringExtra("output-hires-session-id");
        // The session id has the shape StringUtils.getSha256 produces: 64 lower-case hex digits.
        assertTrue(session.matches("[0-9a-f]{64}"));

        // Building the editor stores the session id in FeatherContentProvider, hence one row.
        Activity editor = Robolectric.buildActivity(FeatherActivity.class, request).setup().get();
        assertEquals(1, sessionRows(session));
        ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click on the content view's first child, the editor's image, is its Done: it writes
        // the output uri and finishes with RESULT_OK.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Hands the editor's result intent back to MainActivity as the result of the same request.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The result is handled asynchronously, so the test polls until mImageUri is set.
        Host.await(() -> main.mImageUri != null);
        Bitmap shown = ImageJobsTest.shown(main);
        assertEquals(120, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(119, 0));
        // Handling the result deletes the session row.
        assertEquals(0, sessionRows(session));
        assertTrue(main.findViewById(R.id.editImageViewId).isClickable());
    }

    @Test
    public void cancelledEditDropsTheSessionAndTheOutput() throws Exception {
        tap(R.id.editImageViewId);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        String session = request.getStringExtra("output-hires-session-id");
        File output = new File(((Uri) request.getParcelableExtra("output")).getPath());
        Activity editor = Robolectric.buildActivity(FeatherActivity.class, request).setup().get();
        assertEquals(1, sessionRows(session));
        // Puts a file at the output path as if the editor had written one; a true result also
        // proves nothing was there before.
        assertTrue(output.createNewFile());
        // Back uses Activity's default, which finishes without setResult, so the result code is
        // RESULT_CANCELED and the result intent is null.
        editor.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // A cancel removes the session row and the output file but keeps the saved picture at
        // filePath.
        assertEquals(0, sessionRows(session));
        assertFalse(output.exists());
        assertTrue(new File(main.filePath).exists());
        assertTrue(main.findViewById(R.id.editImageViewId).isClickable());
    }

    @Test
    public void aMissingApiKeyShowsTheDialog() throws Exception {
        // With the key in the manifest, setUp's activity shows no alert.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Removes the meta-data entry that SDKUtils.getApiKey reads, so the next activity finds no
        // key.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.remove("com.aviary.android.feather.v1.API_KEY");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog appears later, so the test polls for it.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("API-KEY Missing!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
