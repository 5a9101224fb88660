/*
 * Shows the splash layout for three seconds, then opens the main screen. Before that it stores a
 * language name under "locale", taken from the device locale, for the more-apps screen to read. On
 * a background thread it asks for push registration when the network is up.
 */
package com.welribex.photomirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

public class SplashSCREEN extends Activity {
	
	/**
	 * Delay in milliseconds before the main screen opens; 3000 ms is three seconds.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	Locale current;
	SharedPreferences.Editor settingShareEditor;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		SharedPreferences pref = getSharedPreferences("photomirror",
				Context.MODE_PRIVATE);
		
		current = getResources().getConfiguration().locale;
		settingShareEditor = pref.edit();
		
		// Substring tests on the locale text run in this order, so "es_ES" passes en, it, pt, sv
		// and zh before matching Spanish. Locales that match none of them fall back to English.
		if(current.toString().contains("en")){
			settingShareEditor.putString("locale", "English");
		}else if(current.toString().contains("it")){
			settingShareEditor.putString("locale", "Italian");
		}else if(current.toString().contains("pt")){
			settingShareEditor.putString("locale", "Portugese");
		}else if(current.toString().contains("sv")){
			settingShareEditor.putString("locale", "Swedish");
		}else if(current.toString().contains("zh")){
			settingShareEditor.putString("locale", "Chinese");
		}else if(current.toString().contains("es")){
			settingShareEditor.putString("locale", "Spanish");
		}else{
			settingShareEditor.putString("locale", "English");
		}
		
		settingShareEditor.commit();

		// Registration runs off the main thread, and only when a network connection is reported.
		new Thread(new Runnable() {

			public void run() {

				if (Constant.isNetworkconn(SplashSCREEN.this)) {

					try {

						register_GCM(SplashSCREEN.this);

					} catch (Exception e) {

						e.printStackTrace();

					}
				}

			}

		}).start();
		
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent i = new Intent(SplashSCREEN.this, MainActivity.class);
				startActivity(i);
				// finish removes the splash so that back from the main screen does not return
				// here.
				finish();

			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		// A splash left before the delay ends opens no main screen later.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * Registers again when there is no stored registration id or when "registered" still reads
	 * false. That flag is written by the push service after its server report. Any exception,
	 * including a failed device or manifest check, ends the attempt with a log entry.
	 */
	public void register_GCM(Context c) {
		try {

			GCMRegistrar.checkDevice(c);
			GCMRegistrar.checkManifest(c);
			String gcmRegistrationId = GCMRegistrar
					.getRegistrationId(SplashSCREEN.this);
			SharedPreferences shared = getSharedPreferences("photomirror",
					Context.MODE_PRIVATE);
			String registered = shared.getString("registered", "false");

			if (gcmRegistrationId.equals("") || registered.equalsIgnoreCase("false")) {
				GCMRegistrar.register(SplashSCREEN.this,
						"YOUR_GCM_SENDER_ID");
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}
}
