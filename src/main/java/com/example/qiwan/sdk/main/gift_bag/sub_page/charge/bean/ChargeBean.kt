package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean

/** /payMain: the account types a transfer can be made to, and the notice shown before recharging. */
class ChargeBean {
    var info: Info? = null

    class Info {
        var accountTypeList: List<AccountType>? = null
        var payDescriptionTitle: String? = null
        var payDescription: String? = null
    }
}

/** One account (currency) to transfer to, its goods, and the goods the player picked. */
class AccountType {
    var name: String? = null
    var currency: String? = null
    var transfer_id: String? = null
    var moneyList: List<ChargeItem>? = null

    @Transient
    val chargeItemSelectedList: MutableList<ChargeItem> = ArrayList()

    /** A custom amount replaces the picked goods, and goods replace a custom amount; a picked item counts at least 1. */
    fun addItem(item: ChargeItem) {
        chargeItemSelectedList.filter { it.isCus != item.isCus }.forEach { removeItem(it) }
        if (item !in chargeItemSelectedList) chargeItemSelectedList.add(item)
        if (item.goods_num < 1) item.goods_num = 1
    }

    fun removeItem(item: ChargeItem) {
        chargeItemSelectedList.remove(item)
        item.goods_num = 0
    }

    fun cusItem(): ChargeItem? = chargeItemSelectedList.firstOrNull { it.isCus }
}
