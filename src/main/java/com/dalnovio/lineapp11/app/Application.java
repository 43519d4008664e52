package com.dalnovio.lineapp11.app;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalnovio.lineapp11.util.Constants;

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
	 * Made when first asked for, so its disk cache lives in this app's cache folder.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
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
