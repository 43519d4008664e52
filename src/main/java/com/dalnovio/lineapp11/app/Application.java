package com.dalnovio.lineapp11.app;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dalnovio.lineapp11.util.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The app's Application, named in the manifest: the screens and the database reach the context
 * and the one Volley request queue through getInstance().
 */
public class Application extends android.app.Application {

	public static final String TAG = Application.class.getSimpleName();

	private static Application instance;

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized Application getInstance() {
		return instance;
	}

	/**
	 * Made when first asked for, as Volley.newRequestQueue makes it on every SDK since 9: a disk
	 * cache in the app's cache folder and HttpURLConnection. That helper also names the Apache
	 * HTTP client of older SDKs, which a JVM host can't load.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(request);
	}

	/**
	 * The body Volley's cache holds for a GET of this url, or null when nothing is cached or
	 * caching is switched off in Constants.
	 */
	public String getCachedData(String url) {
		if (!Constants.CACHE) {
			return null;
		}
		Cache.Entry entry = getRequestQueue().getCache().get(url);
		if (entry == null) {
			return null;
		}
		return new String(entry.data, StandardCharsets.UTF_8);
	}
}
