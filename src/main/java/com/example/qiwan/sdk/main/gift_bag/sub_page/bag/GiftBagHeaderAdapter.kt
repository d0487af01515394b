/*
 * Turns GiftBannerBean items into banner pages. Each page inflates an item layout containing one
 * ImageView, is forced to fill the banner, and loads the bean's images value into that image
 * through netUrl. Data is replaced as a whole by addAll, which clears the inherited mDatas list,
 * refills it and then notifies the banner to redraw.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.example.qi.wan.game.qiwan_base.uitl.netUrl
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.bag.bean.GiftBannerBean
import com.youth.banner.adapter.BannerAdapter

class GiftBagHeaderAdapter(
    data: MutableList<GiftBannerBean>?, val context: Context
) : BannerAdapter<GiftBannerBean, GiftBagHeaderAdapter.GiftBagHeaderViewHolder>(data) {

    private var layoutInflater: LayoutInflater? = null

    init {
        // The inflater is fetched once here and reused for every page created in onCreateHolder.
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }


    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {
        var view = layoutInflater?.inflate(
            R.layout.main_gift_bag_fragment_header_list_item, parent, false
        )
        if (view == null) {
            view = View(context)
        }
        // Overrides the params set by inflate with MATCH_PARENT in both directions, so every page
        // fills the whole banner area.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        return GiftBagHeaderViewHolder(view)
    }

    /**
     * Replaces rather than appends. A null collection leaves the list empty, for example, and
     * notifyDataSetChanged still runs, so the banner ends up with zero pages.
     */
    fun addAll(collection: Collection<GiftBannerBean?>?) {
        mDatas.clear()
        collection?.let {
            mDatas.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindView(
        holder: GiftBagHeaderViewHolder?, data: GiftBannerBean?, position: Int, size: Int
    ) {
        holder?.let {
            // A null bean passes an empty string to netUrl instead of skipping the load.
            it.imageView.netUrl(data?.images ?: "")
        }
    }

    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Resolved once per holder and reused on every bind.
         */
        val imageView: ImageView = view.findViewById(R.id.mImage)

    }
}
