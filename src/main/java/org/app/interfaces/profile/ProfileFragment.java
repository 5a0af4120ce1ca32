package org.app.interfaces.profile;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.facebook.e_2;
import com.facebook.h_2;
import com.facebook.j;
import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.q;
import com.giftlab.tank.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vk.sdk.a.g_2;
import com.vk.sdk.f_2;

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

	private e_2 callbackManager;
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
		// The callbackManager handed to the login call in loginWithFacebook sees every result
		// before the VK check.
		callbackManager.a(requestCode, resultCode, data);
		if (!f_2.a(requestCode, resultCode, data, new com.vk.sdk.d_2<com.vk.sdk.b_2>() {
			@Override
			public void a(final com.vk.sdk.b_2 res) {
				fetchVkProfile();
			}

			@Override
			public void a(final com.vk.sdk.a.c_2 error) {
				Toast.makeText(getActivity(), "Что - то пошло не так!", 1).show();
			}
		})) {}
	}

	@Override
	protected int getTitleResId() {
		return titleRes;
	}

	@Override
	protected void initViews() {
		// Assigned here, before any login button can be tapped; onActivityResult and
		// loginWithFacebook both depend on it.
		callbackManager = e_2.a_2.a();
		String name = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("name", "");
		String avatar = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("avatar", "");
		applyProfile(avatar, name);
		((TextView) findView(ResourceIds.Id.btnAuthVk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				f_2.a(getActivity(), "friends");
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
		m.a().a((e_2) callbackManager, new h_2<o>() {
			@Override
			public void a() {
				Toast.makeText(getActivity(), "Что - то пошло не так!", 1).show();
			}

			@Override
			public void a(j error) {
				Toast.makeText(getActivity(), "Что - то пошло не так!", 1).show();
			}

			@Override
			public void a(o loginResult) {
				com.facebook.a_2 accessToken = loginResult.a();
				requestFacebookProfile(accessToken);
			}
		});
		// The callback above is registered before this call starts the login.
		m.a().a((Fragment) this, Arrays.asList(permissions));
	}

	private void applyProfile(String avatar, String name) {
		if (!TextUtils.isEmpty(name)) {
			((TextView) findView(ResourceIds.Id.tvProfileName)).setText(name);
		} else {
			((TextView) findView(ResourceIds.Id.tvProfileName)).setText(R.string.title_profile);
		}
		// An empty avatar URL is replaced by the literal "empty" before loading into
		// ivProfileAvatar.
		Picasso.with(getContext()).load(TextUtils.isEmpty(avatar) ? "empty" : avatar).placeholder(R.drawable.holder_avatar).into((RoundedImageView) findView(ResourceIds.Id.ivProfileAvatar));
	}

	public final void requestFacebookProfile(com.facebook.a_2 token) {
		q request = q.a(token, new q.c_2() {
			@Override
			public final void a(JSONObject jsonObject, com.facebook.t response) {
				try {
					// If picture or data is absent, optJSONObject yields null and the next call
					// throws; the catch then skips saving and display, keeping the old profile.
					String avatar = jsonObject.optJSONObject("picture").optJSONObject("data").optString("url");
					String name = "" + jsonObject.optString("name");
					// Saved before display so initViews shows the same name and avatar when the
					// view is next created.
					PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("avatar", avatar).putString("name", name).apply();
					applyProfile(avatar, name);
					MenuActivity.MenuActivityState.setProfileDirty(true);
				} catch (Exception e) {

				}
			}
		});
		Bundle bundle = new Bundle();
		// Only name and picture are read from the reply; picture.type(large) supplies the url.
		bundle.putString("fields", "cover, name, id, picture.type(large), birthday, gender");
		request.a(bundle);
		request.j();
	}

	public final void fetchVkProfile() {
		com.vk.sdk.a.f_2 request = com.vk.sdk.a.a_2.a().b();
		request.a(com.vk.sdk.a.d_2.a("fields", "photo_max, screen_name", "bdate"));
		request.a(new com.vk.sdk.a.f_2.a_2() {
			@Override
			public void a(g_2 response) {
				super.a(response);
				try {
					// Only the first user in the response array is read; a missing array throws,
					// so nothing is saved.
					JSONObject userInfo = response.b.getJSONArray("response").getJSONObject(0);
					String avatar = userInfo.optString("photo_max");
					// With both name fields missing this gives " ", a single space, which is not
					// empty, so applyProfile shows it instead of title_profile.
					String name = userInfo.optString("first_name") + " " + userInfo.optString("last_name");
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

	private HashMap viewCache3;

	@Override
	public void clearViewCache() {
		if (viewCache3 != null)
			viewCache3.clear();
	}

	@Override
	public boolean isToolbarEnabled() {
		return navigationEnabled;
	}

	// Finds a view in the fragment's layout and caches it by id.
	@Override
	public View findView(int resId) {
		if (this.viewCache3 == null)
			this.viewCache3 = new HashMap();
		View view = (View) this.viewCache3.get(resId);
		if (view == null) {
			View view2 = getView();
			// Before the view exists or after it is destroyed, nothing is found or cached.
			if (view2 == null) {
				return null;
			}
			view = view2.findViewById(resId);
			this.viewCache3.put(resId, view);
		}
		return view;
	}

}
