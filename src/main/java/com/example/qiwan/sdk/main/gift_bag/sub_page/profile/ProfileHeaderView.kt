/*
 * Inflates the header layout into this view and binds a UserProfileBean to the avatar, nick and
 * id; upData also accepts null, which empties the nick and shows the id string with an empty
 * value. The system-messages entry reads mIntoSysMsg only when tapped, so the callback can be set
 * or replaced after construction.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.profile

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.qi.wan.game.qiwan_base.uitl.netUrl
import com.example.qiwan.sdk.R

/** Profile list header: avatar, nick name and user id, and the way into the system messages. */
class ProfileHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var mIntoSysMsg: (() -> Unit)? = null

    private val mAvatar: ImageView
    private val mNick: TextView
    private val mUid: TextView

    init {
        View.inflate(context, R.layout.main_profile_header_view, this)
        mAvatar = findViewById(R.id.mAvatar)
        mNick = findViewById(R.id.mNick)
        mUid = findViewById(R.id.mUid)
        findViewById<View>(R.id.mHeaderBg).apply {
            // With clipToOutline, the background is drawn only inside the outline that
            // ProfileHeaderOutlineProvider supplies.
            outlineProvider = ProfileHeaderOutlineProvider()
            clipToOutline = true
        }
        findViewById<View>(R.id.mIntoSysMsg).setOnClickListener { mIntoSysMsg?.invoke() }
    }

    fun upData(bean: UserProfileBean?) {
        mAvatar.netUrl(bean?.avatar)
        mNick.text = bean?.nick
        mUid.text = context.getString(R.string.profile_user_id, bean?.userid ?: "")
    }
}
