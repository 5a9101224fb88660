package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

import com.aviary.android.feather.cds.AviaryCdsService;

/**
 * Stand-in for the photo editor SDK's intents: the content service's start is an explicit
 * intent, so startService accepts it.
 */
public final class AviaryIntent {

    private AviaryIntent() {
    }

    public static Intent createCdsInitIntent(Context context, String apiSecret, String billingKey) {
        Intent intent = new Intent(context, AviaryCdsService.class);
        intent.putExtra("extra-api-key-secret", apiSecret);
        return intent;
    }
}
