/*
 * A bottom popup that edits one ChargeItem. setMSelectedItem and setMType must be called before
 * the popup is created, because onCreate reads them only once. Confirm writes the entered value
 * back into the item and dismisses the popup.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.charge

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean.ChargeItem
import com.lxj.xpopup.core.BottomPopupView

/** Number input for a good: its count with type "GoodsNum", else the custom amount (mCusMoney). */
class NumberInputPop(context: Context) : BottomPopupView(context) {
    private var mSelectedItem: ChargeItem? = null
    private var mType = ""

    fun setMSelectedItem(item: ChargeItem?) {
        mSelectedItem = item
    }

    fun setMType(type: String) {
        mType = type
    }

    override fun getImplLayoutId(): Int = R.layout.main_number_input_pop

    override fun onCreate() {
        super.onCreate()
        val goods = mType == "GoodsNum"
        val input = findViewById<EditText>(R.id.mInput)
        // Goods mode accepts digits only; amount mode also allows a decimal point.
        input.inputType = InputType.TYPE_CLASS_NUMBER or if (goods) 0 else InputType.TYPE_NUMBER_FLAG_DECIMAL
        input.setHint(if (goods) R.string.charge_input_num else R.string.charge_input_money)
        input.setText(if (goods) mSelectedItem?.goodsNumText() else mSelectedItem?.mCusMoney)
        // The cursor is placed after the prefilled text.
        input.setSelection(input.text.length)
        findViewById<View>(R.id.mConfirm).setOnClickListener {
            val text = input.text.toString().trim()
            // In goods mode, text that does not parse as an Int (empty or too large) leaves
            // goods_num unchanged; the custom amount is stored trimmed, as typed, even when empty.
            if (goods) text.toIntOrNull()?.let { mSelectedItem?.goods_num = it } else mSelectedItem?.mCusMoney = text
            dismiss()
        }
    }
}
