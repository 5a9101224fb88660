package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * A small replacement for the rating prompt library. appLaunched shows the prompt unless
 * "dontshow" is set in the preference file PACKAGE.appirater. Rating opens this package's store
 * page and sets "dontshow"; declining sets it too; "later" leaves it.
 */
public class Appirater {

    public static void appLaunched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".appirater", 0);
        // The real library waits for a number of launches and days before asking; this asks on
        // every launch until dontshow is set.
        if (prefs.getBoolean("dontshow", false)) {
            return;
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName
                        + ", would you mind taking a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean("dontshow", true).commit();
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshow", true).commit();
                    }
                })
                .show();
    }
}
