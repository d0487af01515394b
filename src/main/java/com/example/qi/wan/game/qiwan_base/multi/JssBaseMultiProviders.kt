package com.example.qi.wan.game.qiwan_base.multi

import com.example.qi.wan.game.qiwan_base.multi.basic.JssBaseItemProvider
import com.example.qi.wan.game.qiwan_base.recycler.JssBaseViewHolder

/**
 * Supplies the item providers that JssBaseMultiAdapter registers when constructed and delegates
 * this interface to.
 */
interface JssBaseMultiProviders<T : JssNewMultiItemEntity, P : JssBaseItemProvider<T, JssBaseViewHolder>> {
    //返回所有的ItemProvider
    fun listItemProvider(): List<P>
}
