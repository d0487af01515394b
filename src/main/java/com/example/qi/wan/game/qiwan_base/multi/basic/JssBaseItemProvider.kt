package com.example.qi.wan.game.qiwan_base.multi.basic

import android.view.LayoutInflater
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.qi.wan.game.qiwan_base.multi.JssMultiAdapterProvider
import com.example.qi.wan.game.qiwan_base.multi.JssNewMultiItemEntity
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder

/**
 * Item provider that binds through its own holder type VH.
 */
abstract class JssBaseItemProvider<T : JssNewMultiItemEntity, VH : JssBaseViewHolder> : JssMultiAdapterProvider<T>() {

    /** The adapter this provider is registered with, as the Jss adapter it is. */
    @Suppress("UNCHECKED_CAST")
    @get:JvmName("getJssAdapter")
    val adapter: JssBaseProviderMultiAdapter<T, VH>?
        get() = getAdapter() as JssBaseProviderMultiAdapter<T, VH>?

    @Suppress("UNCHECKED_CAST")
    override fun convert(helper: BaseViewHolder, item: T) = convert(helper as VH?, item)

    abstract fun convert(helper: VH?, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        JssBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
}
