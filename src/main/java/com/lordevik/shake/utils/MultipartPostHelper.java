/*
 * Callers set tag and call ResponseHandler before send, since the worker thread reads the tag and
 * both handlers when it runs. send builds the body through post, which writes one part per pair
 * and the closing boundary, sends it over HttpURLConnection and reads the whole reply back as
 * UTF-8.
 */
package com.lordevik.shake.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordevik.shake.karshake.Application;
import com.lordevik.shake.karshake.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Posts name-value pairs as multipart/form-data to a page of the game server, on its own thread.
 * The reply body goes to the ok handler with "tag" and "RESULT" in its data; a failure goes to the
 * fail handler with "tag".
 */
public class MultipartPostHelper {

	private static final String BOUNDARY = "----MultipartPostHelperBoundary";
	public String tag;
	private Handler mReceive;
	private Handler mNotReceive;

	public void ResponseHandler(Handler receive, Handler notReceive) {
		mReceive = receive;
		mNotReceive = notReceive;
	}

	/**
	 * Each call starts its own thread, so several posts can be in flight at once and their replies
	 * can arrive in any order; the tag is read when the thread runs, not when send is called.
	 */
	public void send(final String page, final ArrayList<NameValuePair> dict) {
		new Thread() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				data.putString("tag", tag);
				Message msg;
				try {
					// post finishes before a handler is chosen, so RESULT is set only on success,
					// and a failure message carries the tag alone.
					data.putString("RESULT", post(page, dict));
					msg = mReceive.obtainMessage();
				} catch (IOException e) {
					PLog.d("MultipartPostHelper", page + " : " + e);
					msg = mNotReceive.obtainMessage();
				}
				msg.setData(data);
				msg.sendToTarget();
			}
		}.start();
	}

	private String post(String page, ArrayList<NameValuePair> dict) throws IOException {
		StringBuilder body = new StringBuilder();
		for (NameValuePair pair : dict) {
			// Each part is a boundary line, a Content-Disposition header naming the field, a blank
			// line, then the value; the pair (a, 1) gives "--" + BOUNDARY, then name="a", an empty
			// line, then 1.
			body.append("--").append(BOUNDARY).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(pair.getName()).append("\"\r\n\r\n")
					.append(pair.getValue()).append("\r\n");
		}
		// The closing boundary ends with two extra dashes; with no pairs the body is this line
		// alone.
		body.append("--").append(BOUNDARY).append("--\r\n");

		// The page is appended directly to the server_url string, so it must bring any slash the
		// address needs.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				Application.context.getString(R.string.server_url) + page).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();

		// For an error status getInputStream throws an IOException, which send turns into a
		// message to the fail handler.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the reply in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1;)
			reply.write(buffer, 0, n);
		in.close();
		return reply.toString("UTF-8");
	}
}
