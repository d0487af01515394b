/*
 * Renders the floating icon from an inflated layout and picks its drawable from four pieces of
 * state: the screen edge it sits on, the first-top-up flag, whether the vip or yz counters are
 * positive, and whether the back layer shows. onInvalidate supplies the side and the touch state,
 * while callers pass the counters and the first-top-up flag through setIcon. setIcon stores
 * whatever it receives, so later calls can leave arguments out and keep the earlier values. Clicks
 * reach clickFloat and are passed to an optional ClickFloat listener, and readIcon exposes the
 * marker view so callers can show or hide it.
 */
package com.example.qiwan.sdk.main.floatview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals
import com.example.qiwan.sdk.R

class SevenGioChiIconFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SevenGioChiFloatView(context, attrs, defStyleAttr) {

    private val jPlayIv: ImageView
    private val jPlayBack: View
    private val mReadIcon: View

    /**
     * Inflation has to come first, because the three lookups search the children it adds to this
     * view.
     */
    init {
        inflate(context, R.layout.main_floating_view, this)
        jPlayIv = findViewById(R.id.sw_f_iv)
        jPlayBack = findViewById(R.id.sw_back)
        mReadIcon = findViewById(R.id.mReadIcon)
    }

    private var clickFloat: ClickFloat? = null

    public fun getClickFloat(): ClickFloat? {
        return clickFloat
    }

    public fun setClickFloat(clickFloat: ClickFloat?) {
        this.clickFloat = clickFloat
    }

    private var mViewWidth: Int = 0

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stores the size from the parent's width spec rather than the final measured width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    /**
     * Sets the side and back-layer state, then redraws while keeping the stored vip, yz and
     * first-top-up values, because setIcon's defaults read those fields.
     */
    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        isLeft = isOnLeft
        isBlack = isActionDown
        setIcon()
    }

    override fun clickFloat() {
        super.clickFloat()
        // With no listener set, a click does nothing beyond the base hook.
        clickFloat?.onClick()
    }

    fun readIcon(): View {
        return mReadIcon
    }

    interface ClickFloat {
        fun onClick()
    }

    private var isLeft: Boolean = false

    private var vip: Int = 0//累充金币
    private var yz: Int = 0//优惠券
    private var isBlack: Boolean = false//是否透明样式
    private var isFirst: Boolean = false//是否首充
    /**
     * isLeft is not a parameter and changes only through onInvalidate; calling setIcon() with no
     * arguments just redraws from the current fields.
     */
    fun setIcon(
        vip: Int = this.vip,
        yz: Int = this.yz,
        isBlack: Boolean = this.isBlack,
        isFirst: Boolean = this.isFirst
    ) {
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst
        // Example: vip 0 and yz 3 makes this true, which selects a gift_vip drawable; with both
        // counters at zero or below, the plain drawable is chosen.
        val isOnGone: Boolean = vip > 0 || yz > 0;
        val icon = when {
            // Example trace: isLeft true, isFirst false and vip 5 lead to
            // btn_float_s_left_hg_gift_vip_v.
            isLeft -> {
                when {
                    isFirst -> {
                        if (isOnGone) {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_left_nor_gift_vip_v
                            )
                        } else {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_left_hg_v
                            )
                        }
                    }
                    else -> {
                        if (isOnGone) {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_left_hg_gift_vip_v
                            )
                        } else {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_left_hg_gift_v
                            )
                        }
                    }
                }
            }
            else -> {
                when {
                    isFirst -> {
                        if (isOnGone) {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_right_nor_gift_vip_v
                            )
                        } else {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_right_nor_vip_v
                            )
                        }
                    }
                    else -> {
                        if (isOnGone) {
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_right_hg_gift_vip_v
                            )
                        } else {
                            // This is the same drawable as the first-top-up branch above, so on
                            // the right edge isFirst changes nothing while both counters are zero.
                            ContextCompat.getDrawable(
                                SevenWAppGlobals.getContext(),
                                R.drawable.btn_float_s_right_nor_vip_v
                            )
                        }
                    }
                }
            }
        }
        // A null drawable leaves the previously shown image in place.
        icon?.let {
            jPlayIv.setImageDrawable(icon)
        }
        // The back layer is removed from layout, not just hidden, when isBlack is false.
        jPlayBack.visibility = if (isBlack) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
