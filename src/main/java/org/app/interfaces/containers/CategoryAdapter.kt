/*
 * Shows the categories held in the shared CategoryStore as rows of a list, one text row per
 * category. Count and row text are read from the store on every call, so nothing is cached here.
 * When the store is empty, the notify overrides hold back the refresh, ask the store to load with
 * the adapter's context, and call themselves again from the load callback.
 */
package org.app.interfaces.containers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.giftlab.tank.R
import org.app.data.categories.CategoryStore

class CategoryAdapter(private val mContext: Context) : BaseAdapter() {
	fun getCategory(position: Int) = CategoryStore.instance.getCategories()?.get(position)
	override fun getItem(position: Int): Any? = getCategory(position)
	/**
	 * A null category list from the store counts as zero rows.
	 */
	override fun getCount(): Int = CategoryStore.instance.getCategories()?.size ?: 0
	override fun getItemId(position: Int): Long = position.toLong()
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var view = convertView
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_menu, null, false)
			view!!.tag = view
		}
		(view as TextView).text = getCategory(position)?.name
		return view
	}

	override fun notifyDataSetChanged() {
		if (CategoryStore.instance.isEmpty()) {
			CategoryStore.instance.loadCategories(mContext) { notifyDataSetChanged() }
		} else {
			super.notifyDataSetChanged()
		}
	}

	override fun notifyDataSetInvalidated() {
		if (CategoryStore.instance.isEmpty()) {
			CategoryStore.instance.loadCategories(mContext) { notifyDataSetInvalidated() }
		} else {
			super.notifyDataSetInvalidated()
		}
	}
}
