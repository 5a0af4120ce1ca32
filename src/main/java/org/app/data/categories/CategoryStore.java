/*
 * Keeps one process-wide category list, created with an empty list by a static initializer that
 * also publishes the store through instance. loadCategories enqueues a REST request whose callback
 * replaces the shared list with the response content and then runs the caller's listener. A
 * response without data sets the list to null, which isEmpty counts as empty.
 */
package org.app.data.categories;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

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
		// The fields declared below have no initializers, so the values this constructor sets are
		// not overwritten.
		new CategoryStore();
	}

	public static CategoryStore instance;

	private static List<Category> categories;

	public final List<Category> getCategories() {
		return categories;
	}

	public final void loadCategories(Context context, final Function0<Unit> listener) {
		RestApi.INSTANCE.rest().categories().enqueue(new CategoryCallback(listener, context));
	}

	public final boolean isEmpty() {
		return categories == null || categories.size() == 0;
	}

	public static final class CategoryCallback extends RestCallback {
		private final Function0 listener;
		final Context context;

		// Stores the loaded categories and notifies the listener, even when the response is unusable.
		public void handleResponse(Res<List<Category>> bean) {
			try {
				Data<List<Category>> data = bean.getData();
				// If reading the response throws, the assignment is skipped and the previous list
				// stays.
				categories = data != null ? data.getContent() : null;
			} catch (Exception e) {

			}
			listener.invoke();
		}

		@Override
		public void onSuccess(Object response) {
			handleResponse((Res) response);
		}

		CategoryCallback(Function0 listener, Context context) {
			super(context);
			this.listener = listener;
			this.context = context;
		}
	}

}
