/*
 * A run helper rather than a check. It goes through the real launch path via Host, waits out the
 * splash with 3000 ms of looper time, then draws the next activity's decor view into a bitmap of
 * the window's size and writes it as a PNG. It asserts nothing and fails only if a step throws,
 * for example when the splash started no activity.
 */
package com.welribex.photomirror;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start under Robolectric: launches the app from its launcher activity, lets the splash
 * pass, prints the activity that follows and writes target/screen.png of its window.
 * Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Activity splash = Host.launch();
        Host.idle(3000);
        Activity main = Host.next(splash);
        Host.idle(100);
        System.out.println("Started: " + main.getClass().getName());
        View root = main.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out and has zero width or
        // height.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
