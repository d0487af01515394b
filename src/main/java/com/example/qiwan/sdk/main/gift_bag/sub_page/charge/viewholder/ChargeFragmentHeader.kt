/*
 * The header of the store exchange list. It reads the current ChargeBean through a supplier lambda
 * rather than keeping a copy, so each call sees the latest bean. upData rebuilds one tab for each
 * account type, and select stores the index, highlights the tab, recomputes the total and then
 * fires the callback. Adding and removing items is passed on to the selected AccountType, and
 * upDataMoney shows either its custom amount or the sum of its goods.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.viewholder

import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.AccountType
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.ChargeBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.ChargeItem
import java.math.BigDecimal

/** Tabs of the account types (a pick calls back) over the total of the goods picked in the selected one. */
class ChargeFragmentHeader(context: Context) : LinearLayout(context) {
    /**
     * Stays null until it is set, and while null there are no types.
     */
    private var mEntityIdeal: (() -> ChargeBean?)? = null
    private var mCallback: (() -> Unit)? = null
    /**
     * -1 means no type is selected.
     */
    private var mSelected = -1
    private val mTypes = LinearLayout(context)
    private val mTotal = TextView(context)
    private val pad = SizeUtils.dp2px(8f)

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setPadding(pad, pad, pad, pad)
        addView(HorizontalScrollView(context).apply { addView(mTypes) })
        mTotal.setTextColor(ContextCompat.getColor(context, R.color.charge_text))
        mTotal.setPadding(0, pad, 0, 0)
        addView(mTotal)
    }

    fun setMEntityIdeal(entity: () -> ChargeBean?) {
        mEntityIdeal = entity
    }

    fun setMCallback(callback: () -> Unit) {
        mCallback = callback
    }

    private fun types() = mEntityIdeal?.invoke()?.info?.accountTypeList

    /**
     * Guards against the list shrinking since the last select: mSelected 3 with only two types
     * gives -1.
     */
    fun accountTypeListIndexOfSelected(): Int = if (mSelected < (types()?.size ?: 0)) mSelected else -1

    fun accountTypeSelectedItem(): AccountType? = types()?.getOrNull(mSelected)

    /** Rebuilds the tabs from the bean and selects the same index again, or the first type. */
    fun upData() {
        mTypes.removeAllViews()
        val types = types().orEmpty()
        types.forEachIndexed { i, type ->
            mTypes.addView(TextView(context).apply {
                text = type.name ?: type.currency
                setTextColor(ContextCompat.getColor(context, R.color.charge_text))
                setPadding(pad * 2, pad, pad * 2, pad)
                setOnClickListener { select(i) }
            })
        }
        // The previous index is kept within the new list: -1 with three types becomes 0, and 5
        // becomes 2.
        select(if (types.isEmpty()) -1 else mSelected.coerceIn(0, types.size - 1))
    }

    private fun select(index: Int) {
        mSelected = index
        for (i in 0 until mTypes.childCount) {
            mTypes.getChildAt(i).isSelected = i == index
            mTypes.getChildAt(i).setBackgroundColor(if (i == index) ContextCompat.getColor(context, R.color.charge_selected) else 0)
        }
        // The total is recomputed before the callback runs, so the callback sees the new type's
        // total.
        upDataMoney(null)
        mCallback?.invoke()
    }

    /**
     * ChargeItem has no equals of its own, so this checks for the very same object.
     */
    fun containItem(item: ChargeItem?): Boolean = accountTypeSelectedItem()?.chargeItemSelectedList?.contains(item) == true

    fun addItem(item: ChargeItem?) {
        item?.let { accountTypeSelectedItem()?.addItem(it) }
    }

    fun removeItem(item: ChargeItem?) {
        item?.let { accountTypeSelectedItem()?.removeItem(it) }
    }

    /** Shows the total of the selected type: the custom amount, or the sum of price × count. */
    fun upDataMoney(item: ChargeItem?) {
        val type = accountTypeSelectedItem()
        // AccountType.addItem never keeps a custom item together with goods, so a custom item
        // alone decides the total.
        val cus = type?.cusItem()
        mTotal.text = when {
            type == null -> ""
            cus != null -> context.getString(R.string.charge_total, cus.onMoney())
            else -> context.getString(R.string.charge_total, type.chargeItemSelectedList.fold(BigDecimal.ZERO) { sum, i ->
                sum + (i.money?.toBigDecimalOrNull() ?: BigDecimal.ZERO) * i.goods_num.toBigDecimal()
            }.toPlainString() + " " + type.currency.orEmpty())
        }
    }
}
