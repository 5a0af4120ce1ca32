/*
 * Shows the user's name and avatar and lets the user sign in with VK or Facebook to replace them.
 * The last known name and avatar URL are read from default shared preferences when the views are
 * set up. Both login flows start an activity whose result arrives in onActivityResult. Facebook
 * results go to the CallbackManager created in initViews, and VK results go to VKSdk. A successful
 * login requests the profile, saves the avatar and name under the same preference keys, redraws,
 * and sets MenuActivity's profile-dirty flag. Any failure in parsing a profile response is
 * dropped, and the previous values are kept.
 */
package org.app.interfaces.profile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.giftlab.tank.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.Arrays;
import java.util.HashMap;

import org.app.ids.ResourceIds;
import org.app.interfaces.basic.BasicFragment;
import org.app.interfaces.containers.MenuActivity;
import org.json.JSONObject;

public final class ProfileFragment extends BasicFragment {
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}

	private CallbackManager callbackManager;
	private final int layoutId;
	private final boolean navigationEnabled;
	private final int titleRes;

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// callbackManager is assigned in initViews, so results are expected only after the views
		// have been set up.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(final VKAccessToken res) {
				// The token is not used here, because fetchVkProfile makes a request through the
				// SDK's own session.
				fetchVkProfile();
			}

			@Override
			public void onError(final VKError error) {
				// Shows a generic error toast when VK login fails.
				Toast.makeText(getActivity(), "Что - то пошло не так!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected int getTitleResId() {
		return titleRes;
	}

	@Override
	protected void initViews() {
		// This must exist before the Facebook button can be tapped, because loginWithFacebook
		// registers its callback on it.
		callbackManager = CallbackManager.Factory.create();
		String name = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("name", "");
		String avatar = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("avatar", "");
		// Empty stored values fall back to the title text and the placeholder avatar in
		// applyProfile.
		applyProfile(avatar, name);
		((TextView) findView(ResourceIds.Id.btnAuthVk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Asks only for the friends scope, and the login result comes back through
				// onActivityResult.
				VKSdk.login(getActivity(), "friends");
			}
		});
		((TextView) findView(ResourceIds.Id.btnAuthFb)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				loginWithFacebook();
			}
		});
	}

	private void loginWithFacebook() {
		final String[] permissions = new String[]{"user_friends"};
		// The callback is registered on each tap, before the login starts, so the LoginManager has
		// it when callbackManager forwards the result.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel() {
				Toast.makeText(getActivity(), "Что - то пошло не так!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(FacebookException error) {
				Toast.makeText(getActivity(), "Что - то пошло не так!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken accessToken = loginResult.getAccessToken();
				requestFacebookProfile(accessToken);
			}
		});
		// Passing the fragment routes the login activity's result to this fragment's
		// onActivityResult.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
	}

	private void applyProfile(String avatar, String name) {
		if (!TextUtils.isEmpty(name)) {
			((TextView) findView(ResourceIds.Id.tvProfileName)).setText(name);
		} else {
			((TextView) findView(ResourceIds.Id.tvProfileName)).setText(R.string.title_profile);
		}
		// The empty-path replacement avoids Picasso's error on empty strings, so the placeholder
		// stays when there is no avatar.
		Picasso.with(getContext()).load(TextUtils.isEmpty(avatar) ? "empty" : avatar).placeholder(R.drawable.holder_avatar).into((RoundedImageView) findView(ResourceIds.Id.ivProfileAvatar));
	}

	public final void requestFacebookProfile(AccessToken token) {
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public final void onCompleted(JSONObject jsonObject, GraphResponse response) {
				try {
					// optJSONObject returns null for a missing key, so a response without picture
					// data throws here and the catch skips saving.
					String avatar = jsonObject.optJSONObject("picture").optJSONObject("data").optString("url");
					String name = jsonObject.optString("name");
					PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("avatar", avatar).putString("name", name).apply();
					applyProfile(avatar, name);
					MenuActivity.MenuActivityState.setProfileDirty(true);
				} catch (Exception e) {

				}
			}
		});
		Bundle bundle = new Bundle();
		// The picture is requested in large size, and only picture and name are read back.
		bundle.putString("fields", "cover, name, id, picture.type(large), birthday, gender");
		request.setParameters(bundle);
		// The callback runs after the request completes, not before this method returns.
		request.executeAsync();
	}

	public final void fetchVkProfile() {
		VKRequest request = VKApi.users().get();
		request.addExtraParameters(VKParameters.from("fields", "photo_max, screen_name", "bdate"));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				super.onComplete(response);
				try {
					// The profile is taken from the first element of the response array, and a
					// missing array throws into the catch.
					JSONObject userInfo = response.json.getJSONArray("response").getJSONObject(0);
					String avatar = userInfo.optString("photo_max");
					// If both name parts are missing the result is a single space, which is not
					// empty, so applyProfile shows it instead of the title.
					String name = userInfo.optString("first_name") + " " + userInfo.optString("last_name");
					// These are the keys initViews reads, so the profile reappears the next time
					// the views are set up.
					PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("avatar", avatar).putString("name", name).apply();
					applyProfile(avatar, name);
					MenuActivity.MenuActivityState.setProfileDirty(true);
				} catch (Exception e) {

				}
			}
		});
	}

	public ProfileFragment() {
		layoutId = R.layout.fragment_profile;
		navigationEnabled = true;
		titleRes = R.string.title_profile;
	}

	/**
	 * Maps view ids to views found in the current view hierarchy, and is cleared in onDestroyView.
	 */
	private HashMap viewCache;

	@Override
	public void clearViewCache() {
		if (viewCache != null)
			viewCache.clear();
	}

	@Override
	public boolean isToolbarEnabled() {
		return navigationEnabled;
	}

	// Finds a view in the fragment's layout and caches it by id.
	@Override
	public View findView(int resId) {
		if (this.viewCache == null)
			this.viewCache = new HashMap();
		View view = (View) this.viewCache.get(resId);
		if (view == null) {
			View view2 = getView();
			if (view2 == null) {
				// Before the layout exists nothing is cached, so a later lookup can still succeed.
				return null;
			}
			view = view2.findViewById(resId);
			this.viewCache.put(resId, view);
		}
		return view;
	}

}
