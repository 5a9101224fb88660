package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push library's base service: a registration intent reaches onRegistered (or
 * onError without an id), a message intent reaches onMessage with its extras.
 */
public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    /**
     * The sender ids are ignored, unlike the real service, which keeps them.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        // Unlike the real service, nothing here ever calls onUnregistered.
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                onRegistered(this, registrationId);
            } else {
                onError(this, intent.getStringExtra("error"));
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
