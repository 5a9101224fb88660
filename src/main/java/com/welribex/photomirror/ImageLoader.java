/*
 * Loads remote images for list rows. DisplayImage answers from the memory cache at once when it
 * can. Otherwise a three-thread pool downloads and decodes the image, caches it under its url and
 * posts it back to the main thread. Callers must set each view's tag to the url before calling,
 * because the bitmap is applied only while the tag still matches.
 */
package com.welribex.photomirror;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread, keeps them in memory, and shows each one in its view
 * while the view's tag is still the image's url.
 */
public class ImageLoader {

	/**
	 * Synchronized because pool threads write to it while the main thread reads. No entries are
	 * ever removed, so every distinct url stays in memory.
	 */
	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * At most three downloads run at once; further requests wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity,
			final ImageView imageView) {
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download or undecodable data leaves the view as it was and caches
				// nothing, so the next DisplayImage for that url tries again.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A recycled row may show another app by now.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("ImageLoader", "download failed: " + url, e);
			return null;
		}
	}
}
