/*
 * Turns a StoreExChangeBean into one table row, with null fields becoming empty strings and the
 * status code shown as text from a string array.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean

import com.bin.david.form.annotation.SmartColumn
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qiwan.sdk.R

/** A row of the order table; column 5 is the order status (its code in state). */
class StoreExChangeTab(
    @field:SmartColumn(id = 1) val order: String,
    @field:SmartColumn(id = 2) val time: String,
    @field:SmartColumn(id = 3) val type: String,
    @field:SmartColumn(id = 4) val money: String,
    @field:SmartColumn(id = 5) val status: String,
    val state: Int
) {
    companion object {
        private fun texts(id: Int) = SevenWAppGlobals.getContext().resources.getStringArray(id)

        @JvmStatic
        fun create(b: StoreExChangeBean) = StoreExChangeTab(
            b.order_no.orEmpty(), b.create_time.orEmpty(), b.type_name.orEmpty(), b.money.orEmpty(),
            texts(R.array.charge_order_status).getOrElse(b.status) { b.status.toString() }, b.status
        )

        @JvmStatic
        fun getColumnTitle(id: Int): String? = texts(R.array.charge_order_columns).getOrNull(id - 1)
    }
}
