package com.aviary.android.feather.cds;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the photo editor SDK's content service: it has no content to fetch, and logs its
 * start.
 */
public class AviaryCdsService extends IntentService {

    public AviaryCdsService() {
        super("AviaryCdsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("AviaryCdsService", "content service started");
    }
}
