package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Stand-in for BaseRecyclerViewAdapterHelper 3's item provider (the library is not served): makes
 * the rows of one item view type from its layout and fills them in convert.
 */
abstract class BaseItemProvider<T> {
    private var attachedAdapter: BaseProviderMultiAdapter<T>? = null

    abstract val itemViewType: Int

    abstract val layoutId: Int

    val context: Context
        get() = attachedAdapter!!.context

    fun setAdapter(adapter: BaseProviderMultiAdapter<T>) {
        attachedAdapter = adapter
    }

    fun getAdapter(): BaseProviderMultiAdapter<T>? = attachedAdapter

    abstract fun convert(helper: BaseViewHolder, item: T)

    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
}
