/*
 * Keeps the device's identity for backend calls. registerDevice sends a udid, the install referrer
 * and every stored reference term; authenticate then trades the stored udid for an access token,
 * which stays in a static field for the life of the process. The udid is worked out once, from the
 * phone's device id when permitted or else a random UUID, and is read back from default
 * preferences after that. authenticate only reads the stored udid and never creates one, so
 * registerDevice must run first. uploadApps sends the package names of all installed apps and
 * ignores the answer.
 */
package org.app.data.categories;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.app.data.Auth;
import org.app.data.Device;
import org.app.data.Res;
import org.app.data.RestApi;
import org.app.data.RestCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The device as the backend knows it: its udid and install referrer (default preferences) and the
 * access token of this run.
 */
public final class DeviceIdentity {

	private DeviceIdentity() {
	}

	private static String accessToken;
	private static boolean enabled;

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void setOriginalReferrer(Context context, String referrer) {
		prefs(context).edit().putString("referrer", referrer).apply();
	}

	public static void setReference(Context context, String term) {
		// The set that getStringSet returns must not be changed in place, so the terms are copied
		// before adding; a term already present is kept once, so adding "a" twice stores one
		// entry.
		Set<String> terms = new HashSet<>(prefs(context).getStringSet("reference", new HashSet<String>()));
		terms.add(term);
		prefs(context).edit().putStringSet("reference", terms).apply();
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	private static String udid(Context context) {
		String udid = prefs(context).getString("udid", null);
		// Only the first call works out a udid; every later call, in this run or a later one,
		// returns the stored value.
		if (udid == null) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				try {
					udid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				} catch (SecurityException e) {
					// Newer systems keep the device id from ordinary apps.
				}
			}
			// This covers a refused permission, a caught exception and a null or empty device id
			// in the same way.
			if (TextUtils.isEmpty(udid)) {
				udid = UUID.randomUUID().toString();
			}
			prefs(context).edit().putString("udid", udid).apply();
		}
		return udid;
	}

	public static void registerDevice(Activity activity, RestCallback<Res<Device>> callback) {
		HashMap<String, Object> body = new HashMap<>();
		body.put("udid", udid(activity));
		body.put("referrer", prefs(activity).getString("referrer", null));
		// The set is sent as a list; its order follows the set's iteration and is not fixed.
		body.put("reference", new ArrayList<>(prefs(activity).getStringSet("reference", new HashSet<String>())));
		RestApi.INSTANCE.rest().device(body).enqueue(callback);
	}

	public static void authenticate(Context context, final RestCallback<Res<Auth>> callback) {
		HashMap<String, Object> body = new HashMap<>();
		body.put("udid", prefs(context).getString("udid", ""));
		RestApi.INSTANCE.rest().auth(body).enqueue(new Callback<Res<Auth>>() {
			@Override
			public void onResponse(Call<Res<Auth>> call, Response<Res<Auth>> response) {
				// The token is in place before the callback's onSuccess runs, so a retried call
				// goes out with it.
				Res<Auth> res = response.body();
				// A token is kept only when there is a body, an error object with code 0 and
				// content; otherwise the previous token stays, and the caller gets the response
				// either way.
				if (res != null && res.getError() != null && res.getError().getCode() == 0 && res.getData() != null && res.getData().getContent() != null) {
					accessToken = res.getData().getContent().getAccess_token();
				}
				callback.onResponse(call, response);
			}

			@Override
			public void onFailure(Call<Res<Auth>> call, Throwable t) {
				callback.onFailure(call, t);
			}
		});
	}

	public static boolean hasAccessToken() {
		// TextUtils.isEmpty counts both null and an empty token as no token.
		return !TextUtils.isEmpty(accessToken);
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static void clearAccessToken() {
		accessToken = null;
	}

	public static boolean needsAuth() {
		return !hasAccessToken();
	}

	public static void setEnabled(boolean flag) {
		enabled = flag;
	}

	public static void uploadApps(Activity activity) {
		List<String> apps = new ArrayList<>();
		for (ApplicationInfo info : activity.getPackageManager().getInstalledApplications(0)) {
			apps.add(info.packageName);
		}
		HashMap<String, Object> body = new HashMap<>();
		body.put("apps", apps);
		RestApi.INSTANCE.rest().myapps(body).enqueue(new RestCallback<Res<Object>>(activity) {
			@Override
			public void onSuccess(Res<Object> body) {
			}
		});
	}
}
