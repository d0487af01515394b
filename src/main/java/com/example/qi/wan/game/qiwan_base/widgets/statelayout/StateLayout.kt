/*
 * Takes the page background once at construction and swaps it in or out as isNoBackground changes;
 * the other members forward to LoadingLayout setters.
 */
package com.example.qi.wan.game.qiwan_base.widgets.statelayout

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.example.qi.wan.game.qiwan_base.widgets.loading_layout.LoadingLayout
import com.example.qiwan.sdk.R

/**
 * A LoadingLayout on a page background (its XML background, else base_state_bg) that can be made
 * transparent, with a Kotlin retry action.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LoadingLayout(context, attrs) {
    /**
     * Property initializers run after the superclass constructor, so background already holds any
     * XML background here.
     */
    private val mBg: Drawable = background ?: ColorDrawable(ContextCompat.getColor(context, R.color.base_state_bg))

    /**
     * Renames the Java setter, which would otherwise clash with setNoBackground(Boolean).
     */
    @set:JvmName("setNoBackgroundFlag")
    var isNoBackground: Boolean = false
        set(value) {
            field = value
            background = if (value) null else mBg
        }

    init {
        background = mBg
    }

    fun setNoBackground(transparent: Boolean) {
        isNoBackground = transparent
    }

    fun setErrorTextEx(text: String) = setErrorText(text)

    /**
     * Wraps the action in a click listener that ignores the clicked view.
     */
    fun setMRetryAction(action: () -> Unit) = setRetryListener { action() }
}
