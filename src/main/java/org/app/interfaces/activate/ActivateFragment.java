/*
 * Shows install progress and a list of offers fetched from the specialInfo REST call. initViews
 * starts the load. Each response fills the header stats: installed count, total count, a circular
 * progress percentage and a styled summary. It also refills a single adapter created on first use.
 * Tapping an offer opens its link for a result, and coming back reloads the data so the counts
 * refresh. Views are looked up through a per-view cache that is cleared when the view is
 * destroyed.
 */
package org.app.interfaces.activate;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.giftlab.tank.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.HashMap;

import org.app.data.Activate;
import org.app.data.Data;
import org.app.data.Res;
import org.app.data.RestApi;
import org.app.data.RestCallback;
import org.app.ids.ResourceIds;
import org.app.interfaces.basic.BasicFragment;
import org.app.interfaces.imaging.StyledTextBuilder;

public final class ActivateFragment extends BasicFragment implements ActivateAdapter.OfferListener {
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached views belong to the destroyed hierarchy, and keeping them would make findView
		// return stale views after the view is recreated.
		clearViewCache();
	}

	private final int layoutId;
	private final int titleRes;
	private final boolean navigationEnabled;
	private ActivateAdapter adapter;

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity result triggers a fresh load, including the one from an opened
		// offer link.
		loadActivateInfo();
	}

	@Override
	public void onOfferSelected(Activate.Offer offer) {
		try {
			// Any failure to start the viewer, such as no app handling the URI, is ignored, so a
			// tap may do nothing.
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getLink())), 7);
		} catch (Exception e) {

		}
	}

	@Override
	protected int getTitleResId() {
		return titleRes;
	}

	@Override
	protected void initViews() {
		loadActivateInfo();
	}

	private void loadActivateInfo() {
		RestApi.INSTANCE.rest().specialInfo().enqueue(new RestCallback(getContext()) {
			public void handleResponse(Res<Activate> bean) {
				// A response without data leaves the screen as it was.
				if (bean.getData() != null) {
					displayOffers(bean.getData());
				}
			}

			@Override
			public void onSuccess(Object response) {
				handleResponse((Res) response);
			}
		});
	}

	private void displayOffers(Data<Activate> bean) {
		// displayOffers runs on every load, so the header is added only on the first one.
		if (((ListView) findView(ResourceIds.Id.list)).getHeaderViewsCount() == 0) {
			((ListView) findView(ResourceIds.Id.list)).addHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.header_activate, null, false));
		}
		Activate activate = bean.getContent();
		showStats(activate != null ? activate.getState() : null);
		// The adapter is created and attached once, and later loads reuse it.
		if (((ListView) findView(ResourceIds.Id.list)).getAdapter() == null) {
			this.adapter = new ActivateAdapter(getContext(), this);
			((ListView) findView(ResourceIds.Id.list)).setAdapter(adapter);
		}
		if (adapter != null) {
			// Clearing before adding replaces the offers instead of appending duplicates on each
			// reload.
			adapter.clear();
		}
		if (adapter != null) {
			adapter.addAll(activate != null ? activate.getOffer_list() : null);
		}
	}

	private void showStats(Activate.State state) {
		if (state != null) {
			((TextView) findView(ResourceIds.Id.lblInstalled)).setText(String.valueOf(state.getInstall_count()));
			((TextView) findView(ResourceIds.Id.lblAll)).setText(String.valueOf(state.getTotal_count()));
			((CircularProgressBar) findView(ResourceIds.Id.progressActivate)).setProgressWithAnimation(100.0F * state.getInstall_count() / state.getTotal_count());
			((TextView) findView(ResourceIds.Id.lblInfo)).setText(new StyledTextBuilder()
					.appendRegular(getString(R.string.label_activate_1))
					.appendColored(formatOfferCount(state.getTotal_count()), getResources().getColor(R.color.first))
					.appendRegular(getString(R.string.label_activate_2)));

		}
	}

	public ActivateFragment() {
		layoutId = R.layout.fragment_activate;
		titleRes = R.string.title_activate;
		navigationEnabled = true;
	}

	/**
	 * Maps view ids to views found in the current view hierarchy.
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
				// Before the layout exists nothing is looked up or cached, so a later call can
				// still find the view.
				return null;
			}
			view = view2.findViewById(resId);
			this.viewCache.put(resId, view);
		}
		return view;
	}

	public final String formatOfferCount(int offers) {
		// Counts below 5, including 0 and 1, use cnt_apps_2, and 5 or more use cnt_apps_5. For
		// example, 3 gives " 3 " + cnt_apps_2 + " ". The result is padded with a space on both
		// sides so it sits between the surrounding label text.
		return offers < 5 ? " " + offers + " " + getString(R.string.cnt_apps_2) + " " : " " + offers + " " + getString(R.string.cnt_apps_5) + " ";
	}
}
