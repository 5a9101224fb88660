/*
 * Handles push messaging callbacks. On registration it stores the token, reports it with device
 * details to the alerts server, and records whether the server accepted it. On each message it
 * posts a notification whose tap target depends on the message's extra text. The "photomirror"
 * preferences tie this to the splash screen, which keeps asking for registration while
 * "registered" reads false.
 */
package com.welribex.photomirror;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService

{

	public GCMIntentService() {
		// The sender id passed here must match the one the splash screen registers with.
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Static so the report task and later callbacks share the preferences opened in onRegistered;
	 * it stays null until a registration arrives.
	 */
	public static SharedPreferences photomirror;
	/**
	 * Holds the latest registration id for the report task, which reads it from the enclosing
	 * service.
	 */
	String token_id = "";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		photomirror = getSharedPreferences("photomirror", Context.MODE_PRIVATE);
		token_id = registrationId;

		Log.e("TokenIdOnRegistered", "registration id received");

		SharedPreferences.Editor edit = photomirror.edit();
		edit.putString("DEVICE_TOKEN", registrationId);
		edit.commit();
		// The report starts only after the token is committed, and the report's outcome alone
		// decides the "registered" flag.
		new GetDATA_notification().execute();

	}

	private class GetDATA_notification extends
			AsyncTask<ArrayList<String>, Void, String> {
		@Override
		public void onPreExecute() {
		}

		/**
		 * Posts the token, platform, app id, device id and model as form fields to the alerts URL.
		 * Any failure is swallowed, and the task then returns the empty string.
		 */
		@Override
		public String doInBackground(ArrayList<String>... params) {

			String dev_model = Build.MODEL;
			TelephonyManager telephonyManager = ((TelephonyManager) GCMIntentService.this
					.getSystemService(Context.TELEPHONY_SERVICE));
			String device_id = telephonyManager.getDeviceId();

			String result = "";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_token",
					token_id));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("app_id",
					"115"));
			nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
			nameValuePairs.add(new BasicNameValuePair("model", dev_model));

			try {

				result = Constant.makePostRequest(
						getString(R.string.alerts_url), nameValuePairs);

			} catch (Exception e) {

			}

			return result;
		}

		@Override
		public void onPostExecute(String data) {

			try {

				// An empty result fails JSON parsing, as does a reply without "success", and the
				// catch then leaves "registered" unchanged. Only a parsed reply sets it to "true"
				// or "false".
				if (data != null) {
					JSONObject jParser = new JSONObject(data);
					boolean success = jParser.getBoolean("success");
					if (success) {

						SharedPreferences.Editor editors = photomirror.edit();
						editors.putString("registered", "true");
						editors.commit();

					} else {

						SharedPreferences.Editor editors = photomirror.edit();
						editors.putString("registered", "false");
						editors.commit();

					}
				}

			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("unregister", "" + registrationId);

	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("error", "" + errorId);

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		// Fields missing from the push arrive as null, and a null extra message sends the tap to
		// the splash screen.
		generateNotification(getApplicationContext(),
				intent.getStringExtra("message"),
				intent.getStringExtra("extramessage"),
				intent.getStringExtra("notification_title"));
	}

	/**
	 * Builds and posts a notification with the push title and text. The tap intent also carries
	 * the message under "NotificationMessage".
	 */
	private static void generateNotification(Context context, String message,
			String extramessage, String notification_title) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder.setContentTitle(notification_title);
		mBuilder.setContentText(message);
		mBuilder.setSmallIcon(R.drawable.app_icon);

		mBuilder.setAutoCancel(true);

		// package names open the store, web addresses the browser, anything else the app
		Intent notificationIntent = null;
		if (extramessage != null) {
			if (extramessage.contains("com.")) {
				notificationIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + extramessage));
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else if (extramessage.contains("www.")) {
				if (extramessage.contains("http://")
						|| extramessage.contains("https://")) {
					notificationIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(extramessage));
				} else {
					notificationIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://" + extramessage));
				}
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				notificationIntent = new Intent(context.getApplicationContext(),
						SplashSCREEN.class);
			}

		} else {
			notificationIntent = new Intent(context.getApplicationContext(),
					SplashSCREEN.class);
		}

		notificationIntent.putExtra("NotificationMessage", message);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent carry this
		// message's extras instead of older ones.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		// The fixed id 1 makes each new push replace the previous notification instead of adding
		// another.
		mNotificationManager.notify(1, mBuilder.build());
	}

}
