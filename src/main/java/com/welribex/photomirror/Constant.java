/*
 * Static helpers that the screens call directly: a connectivity check, a blocking url-encoded form
 * POST that returns the body as text, banner and interstitial loading, and analytics hits built as
 * raw parameter maps. listFromParse is the only mutable state here and is shared between screens.
 * It must be filled before the list adapter asks for rows, and the tests wait for it to become
 * non-null. Each call builds fresh connections, ads and trackers and keeps none of them.
 */
package com.welribex.photomirror;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state and helpers: the rows MoreApps shows, the network check, the form POST to the
 * alerts server, and the ad and analytics calls of the screens.
 */
public class Constant {

	private static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	/**
	 * The rows of the last MoreAppsData query. MoreApps' adapter reads them by position.
	 */
	public static List<Category> listFromParse;

	/**
	 * Returns false both when there is no active network at all, where getActiveNetworkInfo gives
	 * null, and when one exists but is not connected.
	 */
	public static boolean isNetworkconn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Posts the pairs as a url-encoded form and returns the response body. A connection failure or
	 * an HTTP error status throws.
	 */
	public static String makePostRequest(String url, List<NameValuePair> nameValuePairs)
			throws IOException {
		// Joins name=value pairs with '&'. A pair with a null value still sends its name and '=',
		// so [(a,1),(b,null)] becomes a=1&b=.
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null) {
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The status is checked before reading because getInputStream itself throws on error
			// statuses. Checking first turns any status of 400 or more into an IOException that
			// names the code and the url.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4096-byte chunks until read returns -1, so a body of any length
			// comes back whole.
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on every path, the error-status throw included, so the connection is released
			// even when the caller sees only the exception.
			connection.disconnect();
		}
	}

	/**
	 * Puts a banner into the screen's ad layout.
	 */
	public static void setad(Activity activity, LinearLayout layout) {
		AdView adView = new AdView(activity);
		adView.setAdUnitId(BANNER_AD_UNIT_ID);
		layout.addView(adView);
		// Every call adds another AdView, so calling this twice on one layout stacks two banners.
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Loads an interstitial and shows it once it has loaded.
	 */
	public static void showInterstitialAd(Activity activity) {
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
		// show is called from onAdLoaded because an interstitial can only be shown once it has
		// loaded. If loading fails, nothing is shown and the caller is not told.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Returns the app's tracker after sending a screen view of screenName.
	 */
	public static Tracker initialiseTracker(Context context, String screenName) {
		// A new tracker is made on each call; the screen keeps the returned one and passes it to
		// sendClickEvent.
		Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(TRACKING_ID);
		tracker.setScreenName(screenName);
		Map<String, String> hit = new HashMap<String, String>();
		// &t is the hit type. A screenview together with the screen name set just above records
		// the screen.
		hit.put("&t", "screenview");
		tracker.send(hit);
		return tracker;
	}

	public static void sendClickEvent(Tracker tracker, String category, String action,
			String label) {
		// The keys are the event fields: &ec is the category, &ea the action and &el the label.
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		hit.put("&el", label);
		tracker.send(hit);
	}
}
