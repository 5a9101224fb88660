/*
 * At process start, registers Category as a Parse subclass before Parse.initialize, so that
 * queries and saves through Category work. It then points the SDK at the application id and server
 * url read from string resources.
 */
package com.welribex.photomirror;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Binds Category to the Parse class MoreAppsData and connects the Parse SDK to the server named
 * in the settings.
 */
public class PhotoMirrorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ParseObject.registerSubclass(Category.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
