package com.example.qi.wan.game.qiwan_base.uitl

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.example.qiwan.sdk.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

private const val ALPHA_MS = 300L
private val mainHandler = Handler(Looper.getMainLooper())
private val imgPool = Executors.newFixedThreadPool(3)
private val imgCache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
    override fun sizeOf(key: String, value: Bitmap) = value.byteCount
}

/** Hides the status and navigation bars of the activity behind this context (sticky immersive). */
@Suppress("DEPRECATION")
fun Context.hideSysUI() {
    var c: Context? = this
    while (c is ContextWrapper && c !is Activity) c = c.baseContext
    (c as? Activity)?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

@JvmName("hideSysUIOf")
fun hideSysUI(context: Context) = context.hideSysUI()

/** Fades the view out, then makes it GONE. */
fun View?.goneAlphaAnimation() {
    val view = this ?: return
    view.animate().cancel()
    if (view.visibility == View.GONE) return
    view.animate().alpha(0f).setStartDelay(0).setDuration(ALPHA_MS).withEndAction {
        view.visibility = View.GONE
        view.alpha = 1f
    }.start()
}

fun View?.visibleAlphaAnimation() {
    if (this != null) visibleAlphaAnimation(this, 0L)
}

/** Makes the view VISIBLE and fades it in after delay ms. */
fun visibleAlphaAnimation(view: View, delay: Long) {
    view.animate().cancel()
    if (view.visibility != View.VISIBLE) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
    }
    view.animate().alpha(1f).setStartDelay(delay).setDuration(ALPHA_MS).start()
}

fun inflate(parent: ViewGroup, @LayoutRes id: Int, attach: Boolean): View =
    LayoutInflater.from(parent.context).inflate(id, parent, attach)

/** Shows the image at url, from the memory cache or fetched off the main thread. */
fun ImageView?.netUrl(url: String?) {
    this?.show(url, ::fetch)
}

fun ImageView?.netUrlNor(url: String) = netUrl(url)

/** Shows the first frame of the video at url. */
fun ImageView.netVideoUrl(url: String?) = show(url, ::frame)

/** Fetches the image at url into the memory cache, for a later netUrl. */
fun onCacheImg(url: String) {
    if (url.isNotEmpty()) loadBitmap(url) {}
}

/** Gives the bitmap at url (null on failure) on the main thread; from the cache when it is there. */
internal fun loadBitmap(url: String, get: (String) -> Bitmap? = ::fetch, done: (Bitmap?) -> Unit) {
    imgCache.get(url)?.let { return done(it) }
    imgPool.execute {
        val bitmap = try {
            get(url)
        } catch (e: Exception) {
            null
        }
        if (bitmap != null) imgCache.put(url, bitmap)
        mainHandler.post { done(bitmap) }
    }
}

internal fun ImageView.show(url: String?, get: (String) -> Bitmap?) {
    setTag(R.id.base_img_url, url)
    setImageDrawable(null)
    if (url.isNullOrEmpty()) return
    loadBitmap(url, get) { if (it != null && getTag(R.id.base_img_url) == url) setImageBitmap(it) }
}

private fun fetch(url: String): Bitmap? {
    val c = URL(url).openConnection()
    c.connectTimeout = 15000
    c.readTimeout = 15000
    try {
        val bytes = c.getInputStream().use { it.readBytes() }
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o)
        var sample = 1
        while (maxOf(o.outWidth, o.outHeight) / sample > 2048) sample *= 2
        o.inJustDecodeBounds = false
        o.inSampleSize = sample
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o)
    } finally {
        (c as? HttpURLConnection)?.disconnect()
    }
}

private fun frame(url: String): Bitmap? {
    val r = MediaMetadataRetriever()
    try {
        if (url.startsWith("http")) r.setDataSource(url, HashMap()) else r.setDataSource(url)
        return r.frameAtTime
    } finally {
        r.release()
    }
}
