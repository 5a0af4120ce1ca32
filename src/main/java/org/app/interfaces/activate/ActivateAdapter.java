/*
 * Binds Activate.Offer items into recycled item_activate rows, filling the title, preview text and
 * icon. A tap on a row's install button is passed to the OfferListener given at construction. The
 * adapter starts empty and is filled by its owner.
 */
package org.app.interfaces.activate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.giftlab.tank.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.app.data.Activate;
import org.app.ids.ResourceIds;

public final class ActivateAdapter extends ArrayAdapter<Activate.Offer> {
	private final OfferListener listener;

	public interface OfferListener {
		void onOfferSelected(Activate.Offer offer);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered, so every field below is reset
		// on each bind to avoid showing an earlier item's data.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_activate, null, false);
		((TextView) convertView.findViewById(ResourceIds.Id.tvTitle)).setText(getItem(position).getName());
		((TextView) convertView.findViewById(ResourceIds.Id.tvPreview)).setText(getItem(position).getPreview_text());
		((TextView) convertView.findViewById(ResourceIds.Id.btnInstall)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				if (listener != null) {
					// The item is read when the button is tapped, using the position captured at
					// bind time.
					Activate.Offer offer = getItem(position);
					listener.onOfferSelected(offer);
				}
			}
		});
		Activate.Offer item = getItem(position);
		String iconUrl = item != null ? item.getIcon() : null;
		// Picasso throws on an empty path, so a missing icon URL is replaced with a non-empty
		// string that fails to load and leaves the image view without a picture.
		Picasso.with(getContext()).load(TextUtils.isEmpty(iconUrl) ? "empty" : iconUrl).into((RoundedImageView) convertView.findViewById(ResourceIds.Id.ivActivate));
		return convertView;
	}

	public ActivateAdapter(Context context, OfferListener listener) {
		// Resource 0 is passed because getView inflates its own layout.
		super(context, 0, new ArrayList());
		this.listener = listener;
	}
}
