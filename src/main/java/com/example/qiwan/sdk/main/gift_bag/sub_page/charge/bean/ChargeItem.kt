package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean

/** A good of an account type (price in its currency), or with isCus the player's own amount. */
class ChargeItem {
    var id: String? = null
    var name: String? = null
    var money: String? = null
    var isCus: Boolean = false

    @Transient var goods_num = 0
    @Transient var ui_pos = -1
    @Transient var parent: AccountType? = null
    /** The amount typed, its value in mCusMoneyUnit by /payRate, and that unit. */
    @Transient var mCusMoney: String? = null
    @Transient var mCusMoneyRate: String? = null
    @Transient var mCusMoneyUnit: String? = null

    val isCusMoneyZero: Boolean
        get() = (mCusMoney?.toBigDecimalOrNull()?.signum() ?: 0) == 0

    fun payId(): String = id ?: ""

    fun goodsNumText(): String = goods_num.toString()

    fun onMoney(): CharSequence {
        val cur = parent?.currency.orEmpty()
        if (!isCus) return "${money.orEmpty()} $cur"
        return if (isCusMoneyZero) "" else "$mCusMoney $cur ≈ ${mCusMoneyRate.orEmpty()} ${mCusMoneyUnit.orEmpty()}"
    }
}
