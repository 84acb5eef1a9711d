/*
 * Stand-in for the HTTP utility of the download/view-injection SDK (obfuscated com.a.a.a_2), written
 * from DownloadTask: an asynchronous GET of a URL into a file, resumed with a Range request when the
 * file is already partly there, reporting start, progress, and the finished file or the failure on
 * the main thread. The file keeps the path given.
 */
package com.a.a;

import android.os.Handler;
import android.os.Looper;

import com.a.a.b.b;
import com.a.a.c.a.d;
import com.a.a.c.b_2;
import com.a.a.c.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class a_2 {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public a_2() {
	}

	/** Downloads url into target, sending the headers of params; returns the handle at once. */
	public b_2 a(final String url, final String target, final c params, final boolean autoResume,
			boolean autoRename, final d<File> callBack) {
		final b_2 handle = new b_2();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download(handle, url, target, params, autoResume, callBack);
			}
		}, "download");
		handle.thread = thread;
		post(handle, new Runnable() {
			@Override
			public void run() {
				callBack.a();
			}
		});
		thread.start();
		return handle;
	}

	private void download(b_2 handle, String url, String target, c params, boolean autoResume,
			final d<File> callBack) {
		HttpURLConnection conn = null;
		final File file = new File(target);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long have = autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (params != null) {
				for (Map.Entry<String, String> header : params.headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				throw new b("HTTP " + code);
			}
			boolean append = code == 206;
			final long done0 = append ? have : 0;
			long length = conn.getContentLengthLong();
			final long total = length < 0 ? -1 : done0 + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long done = done0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (handle.cancelled) {
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					final long current = done;
					if (total > 0) {
						post(handle, new Runnable() {
							@Override
							public void run() {
								callBack.a(total, current, false);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			final com.a.a.c.d<File> info = new com.a.a.c.d<File>();
			info.a = file;
			post(handle, new Runnable() {
				@Override
				public void run() {
					callBack.a(info);
				}
			});
		} catch (final Exception e) {
			final b error = e instanceof b ? (b) e : new b(e.toString());
			post(handle, new Runnable() {
				@Override
				public void run() {
					callBack.a(error, error.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Runs the callback on the main thread unless the download was cancelled. */
	private void post(final b_2 handle, final Runnable callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!handle.cancelled) {
					callback.run();
				}
			}
		});
	}
}
