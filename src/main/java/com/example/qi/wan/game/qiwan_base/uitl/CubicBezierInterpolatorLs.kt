/*
 * Builds PathInterpolator easing curves from named control points.
 */
package com.example.qi.wan.game.qiwan_base.uitl

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** Cubic Bezier easing curves by name. */
object CubicBezierInterpolatorLs {
    enum class Type(private val x1: Float, private val y1: Float, private val x2: Float, private val y2: Float) {
        /**
         * Control points (0.645, 0.045) and (0.355, 1) give a slow start, a fast middle and a slow
         * end.
         */
        EASE_IN_OUT_CUBIC(0.645f, 0.045f, 0.355f, 1f);

        fun create(): Interpolator = PathInterpolator(x1, y1, x2, y2)
    }
}
