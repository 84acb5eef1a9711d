/*
 * Stand-in for the Baidu map SDK's geocoding search (com.baidu.mapapi.search.geocode.GeoCoder).
 * geocode() really asks Baidu's geocoding web API, GET
 * <baidu.api.host>geocoder/v2/?address=..&output=json (the system property
 * baidu.api.host, default https://api.map.baidu.com/), on a background thread, one request after
 * the other, and hands the answer to the listener on the main thread: status 0 gives the place of
 * result.location {lng, lat}, another status RESULT_NOT_FOUND, a failed request NETWORK_ERROR.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GeoCoder {
	/** One worker: answers come in the order the requests were made. */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "geocoder");
		t.setDaemon(true);
		return t;
	});
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(final GeoCodeOption option) {
		WORKER.execute(() -> {
			final GeoCodeResult result = request(option);
			main.post(() -> {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			});
		});
		// Always true, even before the request runs; the SDK returns false when it cannot issue
		// the request.
		return true;
	}

	public void destroy() {
		// Only drops the listener, unlike the SDK's release of the searcher: queued requests still
		// run and their answers are dropped.
		listener = null;
	}

	private static GeoCodeResult request(GeoCodeOption option) {
		GeoCodeResult result = new GeoCodeResult();
		try {
			String url = System.getProperty("baidu.api.host", "https://api.map.baidu.com/")
					+ "geocoder/v2/?address=" + URLEncoder.encode(option.address, "UTF-8") + "&output=json";
			JSONObject answer;
			try (InputStream in = new URL(url).openStream()) {
				answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			}
			if (answer.optInt("status", -1) == 0) {
				JSONObject location = answer.getJSONObject("result").getJSONObject("location");
				result.location = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
			} else {
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			}
		} catch (Exception e) {
			result.error = SearchResult.ERRORNO.NETWORK_ERROR;
		}
		return result;
	}
}
