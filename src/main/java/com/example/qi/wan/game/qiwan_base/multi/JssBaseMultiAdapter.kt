/*
 * A multi-type list adapter that takes its item providers from a JssBaseMultiProviders object and
 * also delegates that interface to it. Construction registers every listed provider with the base
 * adapter. Each row's view type is the entity's itemType, so every type in the data needs a
 * registered provider.
 */
package com.example.qi.wan.game.qiwan_base.multi

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseProviderMultiAdapter
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder

/**
 * 基础封装
 * 封装provider ，让使用起来简单。
 */
abstract class JssBaseMultiAdapter<T : JssNewMultiItemEntity, P : JssBaseItemProvider<T, JssBaseViewHolder>>(
    mProviders: JssBaseMultiProviders<T, P>, mData: MutableList<T>? = null
) :
    JssBaseProviderMultiAdapter<T, JssBaseViewHolder>(mData), JssBaseMultiProviders<T, P> by mProviders {

    /**
     * This is an optional owner that providers can read, and it is set only through
     * addLifecycleOwner.
     */
    var lifecycleOwner: LifecycleOwner? = null
        private set

    init {
        //初始化providers.
        for (mProvider in mProviders.listItemProvider()) {
            addItemProvider(mProvider)
        }
    }

    //设置LifecycleOwner
    fun addLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
        this.lifecycleOwner = lifecycleOwner
    }

    //获取itemType
    override fun getItemType(data: List<T>, position: Int): Int {
        return data[position].itemType
    }

    //清空数据
    fun clears() {
        // This clears the shared list in place and then refreshes every row.
        data.clear()
        notifyDataSetChanged()
    }


    /**
     * 提供RecyclerView
     * @return RecyclerView
     */
    fun getJssRecyclerView(): RecyclerView {
        return super.recyclerView
    }
}
