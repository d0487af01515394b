// Stand-in for PanelSwitchHelper (com.effective.android.panel.PanelSwitchHelper): switches a fragment's input between
// the soft keyboard, one of the PanelViews of its PanelSwitchLayout and neither, and tells the listeners given to the
// Builder. The keyboard is watched through the window's IME insets.
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.effective.android.panel.view.PanelSwitchLayout
import com.effective.android.panel.view.panel.PanelView

/**
 * Follows the fragment's view lifecycle, unbinding from the old view and binding to each new one.
 * On binding, it finds the first PanelSwitchLayout and the first EditText, searching within that
 * layout or else the whole view. It wires each PanelView's trigger to switch between that panel
 * and the keyboard, and it reads the IME insets on each global layout. The panel and keyboard
 * fields record what is shown, and toKeyboard, toPanel, checkKeyboard and the back hook update
 * them and call the listener builders. A panel opens at the last keyboard height seen, without the
 * navigation bar, or else at its default height. Only the last content scroll measurer is used.
 */
class PanelSwitchHelper private constructor(private val b: Builder) {
    private var root: View? = null
    private var layout: PanelSwitchLayout? = null
    private var edit: EditText? = null
    private var panel: PanelView? = null
    private var keyboard = false
    private var imeVisible = false
    private var imeHeight = 0
    private var lastWidth = 0
    private var lastHeight = 0
    private val watcher = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    init {
        b.fragment.viewLifecycleOwnerLiveData.observe(b.fragment) { owner ->
            unbind()
            if (owner != null) b.fragment.view?.let { bind(it) }
        }
    }

    /** Closes the keyboard or the open panel; false when neither was open (the back press is then not used). */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (panel == null && !keyboard) return false
        edit?.let { imm(it).hideSoftInputFromWindow(it.windowToken, 0); it.clearFocus() }
        open(null)
        keyboard = false
        b.panelListeners.forEach { it.none?.invoke() }
        return true
    }

    private fun bind(view: View) {
        root = view
        layout = find(view) { it is PanelSwitchLayout } as PanelSwitchLayout?
        layout?.let { l ->
            l.scrollOutside = b.scrollOutside
            b.measurers.lastOrNull()?.let { m ->
                l.scrollViewId = m.viewId?.invoke() ?: View.NO_ID
                l.scrollDistance = { d -> m.distance?.invoke(d) ?: d }
            }
            for (i in 0 until l.childCount) (l.getChildAt(i) as? PanelView)?.let { p ->
                view.findViewById<View>(p.triggerViewId)?.setOnClickListener { t ->
                    b.clickListeners.forEach { it.before?.invoke(t) }
                    if (panel === p) toKeyboard() else toPanel(p)
                }
            }
        }
        // The edit box is whatever EditText the search finds first, whereas the library names it
        // with the edit_view attribute of its content container.
        edit = find(layout ?: view) { it is EditText } as EditText?
        edit?.setOnFocusChangeListener { v, hasFocus ->
            b.focusListeners.forEach { it.change?.invoke(v, hasFocus) }
            if (hasFocus && panel != null) toKeyboard()
        }
        edit?.setOnClickListener { v ->
            b.clickListeners.forEach { it.before?.invoke(v) }
            if (!keyboard) toKeyboard()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(watcher)
    }

    private fun unbind() {
        root?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(watcher)
        root = null
        layout = null
        edit = null
        panel = null
        keyboard = false
    }

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    private fun imm(v: View) = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun open(p: PanelView?, height: Int = 0) {
        panel = p
        layout?.open(p, height)
    }

    private fun toKeyboard() {
        open(null)
        keyboard = true
        edit?.let { it.requestFocus(); imm(it).showSoftInput(it, 0) }
        b.panelListeners.forEach { it.keyboard?.invoke() }
    }

    private fun toPanel(p: PanelView) {
        keyboard = false
        edit?.let { imm(it).hideSoftInputFromWindow(it.windowToken, 0) }
        val height = if (imeHeight > 0) imeHeight else p.defaultHeight()
        val width = layout?.width ?: 0
        open(p, height)
        b.panelListeners.forEach { it.panel?.invoke(p) }
        if (width != lastWidth || height != lastHeight) {
            val portrait = p.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            b.panelListeners.forEach { it.sizeChange?.invoke(p, portrait, lastWidth, lastHeight, width, height) }
            lastWidth = width
            lastHeight = height
        }
    }

    private fun checkKeyboard() {
        val insets = root?.let { ViewCompat.getRootWindowInsets(it) } ?: return
        val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val height = (insets.getInsets(WindowInsetsCompat.Type.ime()).bottom -
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom).coerceAtLeast(0)
        if (visible == imeVisible && (!visible || height == imeHeight)) return
        imeVisible = visible
        if (visible && height > 0) imeHeight = height
        b.keyboardListeners.forEach { it.change?.invoke(visible, height) }
        if (visible && !keyboard) {
            open(null)
            keyboard = true
            b.panelListeners.forEach { it.keyboard?.invoke() }
        } else if (!visible && keyboard) {
            keyboard = false
            b.panelListeners.forEach { it.none?.invoke() }
        }
    }

    class Builder(internal val fragment: Fragment) {
        internal var scrollOutside = false
        internal val focusListeners = mutableListOf<OnEditFocusChangeListenerBuilder>()
        internal val clickListeners = mutableListOf<OnViewClickListenerBuilder>()
        internal val keyboardListeners = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val measurers = mutableListOf<ContentScrollMeasurerBuilder>()

        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }
        fun addEditTextFocusChangeListener(l: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { focusListeners += OnEditFocusChangeListenerBuilder().apply(l) }
        fun addViewClickListener(l: OnViewClickListenerBuilder.() -> Unit) =
            apply { clickListeners += OnViewClickListenerBuilder().apply(l) }
        fun addKeyboardStateListener(l: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboardListeners += OnKeyboardStateListenerBuilder().apply(l) }
        fun addPanelChangeListener(l: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panelListeners += OnPanelChangeListenerBuilder().apply(l) }
        fun addContentScrollMeasurer(l: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { measurers += ContentScrollMeasurerBuilder().apply(l) }
        fun build() = PanelSwitchHelper(this)
    }
}

class OnEditFocusChangeListenerBuilder {
    internal var change: ((View?, Boolean) -> Unit)? = null
    fun onFocusChange(l: (View?, Boolean) -> Unit) { change = l }
}

class OnViewClickListenerBuilder {
    internal var before: ((View?) -> Unit)? = null
    fun onClickBefore(l: (View?) -> Unit) { before = l }
}

class OnKeyboardStateListenerBuilder {
    internal var change: ((Boolean, Int) -> Unit)? = null
    fun onKeyboardChange(l: (visible: Boolean, height: Int) -> Unit) { change = l }
}

class OnPanelChangeListenerBuilder {
    internal var keyboard: (() -> Unit)? = null
    internal var none: (() -> Unit)? = null
    internal var panel: ((PanelView?) -> Unit)? = null
    internal var sizeChange: ((PanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null
    fun onKeyboard(l: () -> Unit) { keyboard = l }
    fun onNone(l: () -> Unit) { none = l }
    fun onPanel(l: (PanelView?) -> Unit) { panel = l }
    fun onPanelSizeChange(l: (panel: PanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit) {
        sizeChange = l
    }
}

class ContentScrollMeasurerBuilder {
    internal var distance: ((Int) -> Int)? = null
    internal var viewId: (() -> Int)? = null
    fun getScrollDistance(l: (defaultDistance: Int) -> Int) { distance = l }
    fun getScrollViewId(l: () -> Int) { viewId = l }
}
