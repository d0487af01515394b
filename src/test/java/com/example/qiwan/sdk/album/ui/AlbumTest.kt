/*
 * Tests the album picker opened from the gift-bag menu against a MediaStore provider kept in
 * memory. place writes a small file and inserts its row, registering Media when the resolver has
 * none. The helpers walk every nested fragment, read a list's adapter data and tap items, settling
 * the main looper after each step. grid and pick are internal so other tests can open and choose
 * from the album the same way. The tests cover permission answers, folder scans, the selection
 * limit, a size filter and the previews.
 */
package com.example.qiwan.sdk.album.ui

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.AUTHORITY
import android.provider.MediaStore.Images
import android.provider.MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
import android.provider.MediaStore.MediaColumns.DATA
import android.provider.MediaStore.MediaColumns.DATE_ADDED
import android.provider.MediaStore.MediaColumns.MIME_TYPE
import android.provider.MediaStore.MediaColumns.SIZE
import android.provider.MediaStore.Video
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.contentValuesOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.UtilsTransActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.album.Album
import com.example.qiwan.sdk.album.bean.AlbumFile
import com.example.qiwan.sdk.album.bean.AlbumFolder
import com.example.qiwan.sdk.album.bean.FunctionBean
import com.example.qiwan.sdk.album.bean.FunctionVideoBean
import com.example.qiwan.sdk.album.impl.VideoAlbum
import com.example.qiwan.sdk.album.media_reader.task.MediaTask
import com.example.qiwan.sdk.album.utils.AlbumUtils
import com.example.qiwan.sdk.main.entry.SdkHarness
import com.example.qiwan.sdk.main.gift_bag.GiftBagV2Activity
import com.example.qiwan.sdk.main.gift_bag.sub_page.charge.ChargeFragment
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/** The device's MediaStore: the rows placed in each table, read back newest first. */
class Media : ContentProvider() {
    /**
     * Keyed by URI path, so the image and video content URIs keep separate tables.
     */
    private val rows = HashMap<String, MutableList<ContentValues>>()
    override fun onCreate() = true
    override fun insert(uri: Uri, v: ContentValues?): Uri = uri.also { rows.getOrPut(it.path!!) { mutableListOf() }.add(v!!) }
    /**
     * Selection, arguments and sort order are ignored: every row of the path comes back newest
     * first, in the requested columns. Rows dated 1, 3 and 2 come back as 3, 2, 1.
     */
    override fun query(uri: Uri, cols: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(cols).apply {
        rows[uri.path].orEmpty().sortedByDescending { it.getAsLong(DATE_ADDED) }.forEach { r -> addRow(cols!!.map { r.get(it) }) }
    }
    override fun getType(uri: Uri) = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** A file on the device and its MediaStore row; [size] overrides the file's length. */
internal fun SdkHarness.place(name: String, bucket: String, date: Long, mime: String = "image/png", size: Long? = null): String {
    // Registers the provider when it is not already there, so place also works outside this file's
    // test class.
    if (ShadowContentResolver.getProvider(Images.Media.EXTERNAL_CONTENT_URI) !is Media) Robolectric.setupContentProvider(Media::class.java, AUTHORITY)
    // The file holds its own name, so its length, and hence the default SIZE, is the name's
    // length: "a.png" gives 5.
    val f = File(app.filesDir, name).apply { writeText(name) }
    // MIME types starting with video go to the video table with a 3000 ms duration; others go to
    // images with a null duration.
    val video = mime.startsWith("video")
    app.contentResolver.insert(if (video) Video.Media.EXTERNAL_CONTENT_URI else Images.Media.EXTERNAL_CONTENT_URI,
        contentValuesOf(DATA to f.path, BUCKET_DISPLAY_NAME to bucket, MIME_TYPE to mime, DATE_ADDED to date,
            SIZE to (size ?: f.length()), Video.Media.DURATION to if (video) 3000L else null))
    return f.path
}

private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * Depth-first: each fragment comes before all of its nested child fragments.
 */
private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

private fun list(f: Fragment, id: Int = R.id.mRecyclerView) = f.requireView().findViewById<RecyclerView>(id)

@Suppress("UNCHECKED_CAST")
private fun items(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<Any?, *>).data

/**
 * With id 0 the whole item is clicked, otherwise that child of it. The holder must already be laid
 * out, or !! throws.
 */
private fun tapItem(rv: RecyclerView, pos: Int, id: Int = 0) {
    val v = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    (if (id == 0) v else v.findViewById(id)).performClick()
    settle()
}

/** The album grid of [a] once the scan is shown; returns the paths it lists. */
internal fun SdkHarness.grid(a: FragmentActivity): List<String> {
    // Waits until an AlbumFragment anywhere in the tree lists items, then settles so the grid is
    // fully bound.
    val g = await { all(a.supportFragmentManager).filterIsInstance<AlbumFragment>().firstOrNull()?.takeIf { items(list(it)).isNotEmpty() } }
    settle()
    return items(list(g)).map { (it as AlbumFile).path }
}

/** Picks the grid's file at [pos] and confirms. */
internal fun pick(a: FragmentActivity, pos: Int) {
    val g = all(a.supportFragmentManager).filterIsInstance<AlbumFragment>().first()
    tapItem(list(g), pos)
    g.requireView().findViewById<View>(R.id.albumConfirm).performClick()
    settle()
}

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    @get:Rule
    val sdk = SdkHarness()
    private val perms = AlbumUtils.permissions()
    private lateinit var menu: GiftBagV2Activity

    @Before
    fun device() {
        // A new provider for each test, so no rows carry over between tests.
        Robolectric.setupContentProvider(Media::class.java, AUTHORITY)
    }

    /**
     * Null when neither the application nor the menu has started anything since the last call.
     */
    private fun started() = shadowOf(sdk.app).nextStartedActivity ?: shadowOf(menu).nextStartedActivity

    /** Draws the menu's window, as the screen does (the pager's decoration follows the page drawn). */
    private fun draw() = menu.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))

    /** The menu (as the float ball opens it), logged in; returns its open page. */
    private fun open(granted: Boolean = true): JPlayBaseFragment {
        sdk.logIn()
        // Without the grant, opening the album first asks for permission.
        if (granted) shadowOf(sdk.app).grantPermissions(*perms)
        menu = Robolectric.buildActivity(GiftBagV2Activity::class.java).setup().get()
        settle()
        // The first visible top-level fragment is the page the menu opened on.
        return menu.supportFragmentManager.fragments.first { it.isVisible } as JPlayBaseFragment
    }

    private inline fun <reified T : Fragment> find(): T? = all(menu.supportFragmentManager).filterIsInstance<T>().firstOrNull()

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun tap(f: Fragment, id: Int) {
        f.requireView().findViewById<View>(id).performClick()
        settle()
    }

    private fun grid() = sdk.grid(menu)

    private fun pick(pos: Int) = pick(menu, pos)

    @Test
    fun receiptPictureFillsTheRechargeFooter() {
        val shot = sdk.place("receipt.png", "Shots", 1)
        sdk.logIn()
        shadowOf(sdk.app).grantPermissions(*perms)
        // The store-exchange tab, apply: the recharge page, its notice read.
        menu = Robolectric.buildActivity(GiftBagV2Activity::class.java, Intent(sdk.app, GiftBagV2Activity::class.java).putExtra("pageId", 3)).setup().get()
        sdk.await { menu.findViewById<View>(R.id.main_apply_order) }.performClick()
        sdk.await { menu.window.decorView.findViewById<View>(R.id.read_over) }.performClick()
        // Searched from the root of the charge fragment's view, so the list is found anywhere in
        // that window.
        val slots = sdk.await { find<ChargeFragment>()?.view?.rootView?.findViewById<RecyclerView>(R.id.mImageLs) }
        settle()
        // The first slot's picture button opens the album; the file picked there fills that slot.
        tapItem(slots, 0, R.id.my_send_issue_pic)
        grid()
        pick(0)
        // Empty slots hold null, and mapNotNull leaves only the picked receipt.
        assertEquals(listOf(shot), items(slots).mapNotNull { (it as AlbumFile?)?.path })
    }

    @Test
    fun permissionGrantedDeniedAndDeniedForGood() {
        sdk.place("a.png", "Shots", 1)
        val page = open(granted = false)
        /** Opens the album and answers the system's permission request after [answer] sets the device's state. */
        fun ask(answer: () -> Unit): AlbumPanel {
            // Each call opens a new album. The panel is captured before the answer so its state
            // can be checked afterwards.
            Album.getInstance().singleImage(false).execute(page)
            settle()
            val panel = find<AlbumPanel>()!!
            // The permission request runs in an activity that the album starts; it is built by
            // hand from that intent.
            val ask = Robolectric.buildActivity(UtilsTransActivity::class.java, started()).setup().get()
            settle()
            val r = shadowOf(ask).lastRequestedPermission
            // The system dialog's intent is taken off the queue, so the next started() sees only
            // what the answer itself opens.
            started() // the system's permission dialog
            answer()
            // The array holds zeros, PERMISSION_GRANTED, so the outcome depends on the device
            // state that answer sets.
            ask.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size))
            settle()
            return panel
        }
        // Denied, the system may ask again: the album backs out.
        perms.forEach { shadowOf(sdk.app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // Not granted, with a rationale allowed: the panel is removed and nothing is started.
        assertFalse(ask {}.isAdded)
        assertEquals(null, started())
        // Denied for good: the app's settings page opens.
        perms.forEach { shadowOf(sdk.app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + sdk.app.packageName))
        // The settings intent needs a resolving entry before it can be started.
        shadowOf(sdk.app.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply { activityInfo = ActivityInfo() })
        ask {}
        assertTrue(settings.filterEquals(started()))
        // The panel left open on the settings path is finished by hand before the next attempt.
        find<AlbumPanel>()!!.finish()
        settle()
        // Granted: the album opens on the device's media.
        assertTrue(ask { shadowOf(sdk.app).grantPermissions(*perms) }.isAdded)
        assertEquals(1, grid().size)
    }

    private fun scan(bean: FunctionBean): List<Pair<String, List<String>>> {
        var found: List<AlbumFolder>? = null
        MediaTask(bean).setCallback { found = it }.execute()
        // Each folder becomes its name and file names, with a leading + on each file the scan
        // marks as checked.
        return sdk.await { found }.map { f -> f.name to f.albumFiles.map { (if (it.isChecked) "+" else "") + File(it.path).name } }
    }

    @Test
    fun readersGroupTheDeviceMediaIntoFolders() {
        // An empty device: only the folder of all files, empty.
        assertEquals(listOf("All" to listOf<String>()), scan(FunctionBean("all")))
        // The dates give the All order: b (3), then c (2), then a (1).
        sdk.place("a.png", "Camera", 1)
        sdk.place("b.mp4", "Camera", 3, "video/mp4")
        sdk.place("c.png", "Shots", 2)
        assertEquals(listOf("All" to listOf("b.mp4", "c.png", "a.png"), "Camera" to listOf("b.mp4", "a.png"), "Shots" to listOf("c.png")),
            scan(FunctionBean("all")))
        // Without the video, c in Shots is the newest file, so Shots now comes before Camera;
        // folders follow the order in which their newest file is met.
        assertEquals(listOf("All" to listOf("c.png", "a.png"), "Shots" to listOf("c.png"), "Camera" to listOf("a.png")),
            scan(FunctionBean("image")))
        // Files checked before are marked again, in every folder.
        val bean = FunctionVideoBean()
        // Matched by path; the other fields are zero or null.
        bean.checkedFiles.add(AlbumFile(File(sdk.app.filesDir, "b.mp4").path, null, null, 0, 0, 0, AlbumFile.TYPE_VIDEO))
        assertEquals(listOf("All" to listOf("+b.mp4"), "Camera" to listOf("+b.mp4")), scan(bean))
    }

    @Test
    fun browsingFoldersUpToTheLimit() {
        val a = sdk.place("a.png", "Camera", 1)
        val b = sdk.place("b.png", "Shots", 2)
        val c = sdk.place("c.png", "Shots", 3)
        var got: List<String>? = null
        Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(2).onSuccess { ls -> got = ls.map { it.path } }.execute(open())
        assertEquals(listOf(c, b, a), grid())
        val g = find<AlbumFragment>()!!
        (0..2).forEach { tapItem(list(g), it) }
        assertEquals(listOf(menu.getString(R.string.album_max_select, 2)), sdk.toastTexts())
        // Unchecking b leaves only c checked, so a can still be added from another folder.
        tapItem(list(g), 1)
        // The title opens the folder list; picking a folder shows its files only.
        tap(g, R.id.albumFolderTitle)
        val folders = find<AlbumFolderFragment>()!!
        // Shots comes before Camera because its c is newer than Camera's a.
        assertEquals(listOf("All", "Shots", "Camera"), items(list(folders)).map { (it as AlbumFolder).name })
        // Position 2 is Camera, which shows only a; picking it while c stays checked returns c,
        // then a.
        tapItem(list(folders), 2, R.id.albumFolderSelector)
        assertEquals(listOf(a), items(list(g)).map { (it as AlbumFile).path })
        pick(0)
        assertEquals(listOf(c, a), got)
    }

    @Test
    fun filteredVideosStayVisibleAndThePreviewKeepsWhatIsChecked() {
        // big's SIZE is 5000, above the filter's 1000; clip's is its name length, 8.
        val big = sdk.place("big.mp4", "Movies", 2, "video/mp4", 5000)
        val clip = sdk.place("clip.mp4", "Movies", 1, "video/mp4")
        val page = open()
        var got: List<AlbumFile>? = null
        Album.getInstance().singleVideo().videoMaxSizeFilter { it > 1000 }.onSuccess { got = it }.execute(page)
        // The filtered big video still shows in the grid, but a tap on it gives the filtered toast
        // instead of checking it.
        assertEquals(listOf(big, clip), grid())
        val g = find<AlbumFragment>()!!
        tapItem(list(g), 0)
        assertEquals(listOf(menu.getString(R.string.album_filtered)), sdk.toastTexts())
        tapItem(list(g), 1)
        tap(g, R.id.albumPreview)
        draw()
        var p = find<AlbumVideoPreviewFragment>()!!
        // The footer lists only the checked clip.
        assertEquals(listOf(clip), items(list(find<AlbumPreviewFooterListFragment>()!!)).map { (it as AlbumFile).path })
        // Unchecked in the preview, then back: the grid has nothing checked.
        tap(p, R.id.mCheckBox)
        // The selector reads 0 of a limit of 1 after unchecking in the preview.
        assertEquals(menu.getString(R.string.album_selector, "0/1"), text(p, R.id.mCheckItemTextView))
        menu.onBackPressed()
        settle()
        assertEquals(null, find<AlbumVideoPreviewFragment>())
        // The unchecked state carries back to the grid's confirm text.
        assertEquals(menu.getString(R.string.album_selector, "0/1"), text(g, R.id.albumConfirm))
        // Checked again and confirmed from the preview.
        tapItem(list(g), 1)
        tap(g, R.id.albumPreview)
        p = find<AlbumVideoPreviewFragment>()!!
        // The checked-item text confirms from the preview: the result holds clip and the album
        // panel closes.
        tap(p, R.id.mCheckItemTextView)
        assertEquals(listOf(clip), got!!.map { it.path })
        assertEquals(null, find<AlbumPanel>())
        // The simple preview of given videos.
        VideoAlbum(got).toVideoWithView(page)
        settle()
        val simple = find<AlbumSimpleVideoPreviewFragment>()!!
        assertEquals(listOf(clip), items(list(simple)).map { (it as AlbumFile).path })
        assertEquals(menu.getString(R.string.album_preview_title, "1/1"), text(simple, R.id.mToolbar))
    }
}
