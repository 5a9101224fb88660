/*
 * Uses reflection to reach Parse's non-public isInitialized and destroy. When an earlier test left
 * Parse initialized, it clears the static eventuallyQueue field and destroys Parse, and only then
 * runs PhotoMirrorApplication's own onCreate.
 */
package com.welribex.photomirror;

import com.parse.Parse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric runs each test's application in the same JVM, where a phone starts a new process.
 * This forgets the previous test's Parse set-up before the app's own onCreate runs again.
 */
public class TestPhotoMirrorApplication extends PhotoMirrorApplication {

    @Override
    public void onCreate() {
        try {
            Method initialized = Parse.class.getDeclaredMethod("isInitialized");
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            initialized.setAccessible(true);
            destroy.setAccessible(true);
            if ((Boolean) initialized.invoke(null)) {
                // The old offline command queue can't be stopped cleanly outside a phone.
                Field queue = Parse.class.getDeclaredField("eventuallyQueue");
                queue.setAccessible(true);
                queue.set(null, null);
                destroy.invoke(null);
            }
        } catch (Exception e) {
            // Any reflection failure, such as a member Parse lacks, stops the run with
            // IllegalStateException rather than letting it go on with a stale Parse.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
