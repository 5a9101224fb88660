/*
 * Plays the parts of the platform around the app. install mounts external storage and grants the
 * requested permissions. launch resolves the launcher activity through the package manager and
 * starts it, and next and start turn a recorded intent into a running activity. idle moves the
 * main looper by a fixed span of virtual time, while await runs it until a condition holds. image
 * and pick write a four-colour PNG and deliver it as a cropping picker's result.
 */
package com.welribex.photomirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The phone's part that Android does for the app: storage, the install-time permissions of a
 * target 22 app, the launcher, and letting the main thread run.
 */
final class Host {

    private Host() {
    }

    static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permissions come from the package's own manifest, so one added there is granted here
        // without any change.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return app;
    }

    /** Starts the launcher activity as the launcher does, and lets the splash time pass. */
    static Activity launch() throws Exception {
        Application app = install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent. With no such activity, get(0)
        // throws.
        ResolveInfo found = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, found.activityInfo.name);
        return start(launcher);
    }

    /** Starts the activity that the intent names, as the system does. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; otherwise getComponent() is null and this
        // line throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, as the system does when it
        // brings an activity to the front.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one asked for last, started. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the recorded intent, so a second next for the same start
        // gets null.
        return start(shadowOf(from).getNextStartedActivity());
    }

    static void idle(long millis) {
        // Advances the looper's virtual clock and runs the tasks that fall due; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, for up to 20 seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Unlike idle, this measures real time, because conditions can depend on work on other
        // threads such as downloads. Each pass runs the looper's pending tasks and then sleeps 10
        // ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Whether a line under the tag holds the text. */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Quarters red, green (top) and blue, white (bottom), so every flip shows. */
    static File image(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For a 60x40 image, x below 30 counts as left and y below 20 as top, so (0,0) is
                // red, (59,0) green, (0,39) blue and (59,39) white.
                boolean left = x < width / 2, top = y < height / 2;
                bitmap.setPixel(x, y, top ? (left ? Color.RED : Color.GREEN) : (left ? Color.BLUE : Color.WHITE));
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG keeps the colours exact, so the tests can compare pixels with the Color constants.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps getimg and answers as a cropping picker does: the image is written to the asked file. */
    static Intent pick(Activity main, int width, int height) throws Exception {
        main.findViewById(R.id.getimg).performClick();
        // Peeks rather than takes, so the request stays recorded for receiveResult to match
        // against.
        Intent picker = shadowOf(main).peekNextStartedActivityForResult().intent;
        // Writes the image to the path in the output extra, where the app expects a cropping
        // picker to put it. The data intent handed back is empty.
        image(new File(((Uri) picker.getParcelableExtra("output")).getPath()), width, height);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent());
        return picker;
    }
}
