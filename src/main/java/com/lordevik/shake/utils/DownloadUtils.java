/*
 * Reads a local file as a stream and loads a web image into an image view. setNetImage starts a
 * new thread on each call to download and decode the bitmap, then posts it through a handler bound
 * to the main looper, because views may only be changed on the UI thread.
 */
package com.lordevik.shake.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadUtils {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadUtils(Context context) {
	}

	public InputStream LoadData(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	/** Fetches the image off the UI thread and sets it on the UI thread. */
	public void setNetImage(final String url, final ImageView imageView) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					// A failed fetch is only logged, and nothing is posted to the view.
					PLog.d("DownloadUtils", "setNetImage " + url + " : " + e);
				}
			}
		}.start();
	}
}
