package org.app.data.categories;

import android.content.Context;

import c.c.a.a_2;
import c.e_2;

import java.util.ArrayList;
import java.util.List;

import org.app.data.Category;
import org.app.data.Data;
import org.app.data.RestApi;
import org.app.data.Res;
import org.app.data.RestCallback;

public final class CategoryStore {

	private CategoryStore() {
		instance = this;
		categories = new ArrayList<>();
	}

	static {
		// Runs the private constructor once when the class loads; that constructor is what sets
		// instance.
		new CategoryStore();
	}

	public static CategoryStore instance;

	/**
	 * Static and replaced whole on every load, so all callers share the latest result.
	 */
	private static List<Category> categories;

	public final List<Category> getCategories() {
		return categories;
	}

	public final void loadCategories(Context context, final a_2<e_2> listener) {
		RestApi.INSTANCE.rest().categories().a(new CategoryCallback(listener, context, context));
	}

	public final boolean isEmpty() {
		return categories == null || categories.size() == 0;
	}

	public static final class CategoryCallback extends RestCallback {
		private final a_2 listener;
		final Context context;

		// Stores the loaded categories and notifies the listener, even when the response is unusable.
		public void handleResponse(Res<List<Category>> bean) {
			try {
				Data<List<Category>> data = bean.getData();
				// A missing data block leaves the list null rather than empty, so getCategories
				// can return null; isEmpty covers both cases.
				categories = data != null ? data.getContent() : null;
			} catch (Exception e) {

			}
			listener.a();
		}

		@Override
		public void onSuccess(Object response) {
			handleResponse((Res) response);
		}

		CategoryCallback(a_2 listener, Context context, Context outerContext) {
			super(outerContext);
			this.listener = listener;
			this.context = context;
		}
	}

}
