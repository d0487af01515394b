/*
 * Builds a full-screen country-code picker. initView finds the views, binds a ListView adapter to
 * mList, turns every available Locale into a CountryCodingV2 entry, sorts the entries by first
 * letter and scrolls to the one matching mCurrentCountryCode. Each text change, and the IME search
 * action, refilters the full set back into mList, while scrolling keeps a floating letter header
 * in step with the first visible row. Clicking a row passes that entry to callback and, if
 * isAutoDis is true, removes the panel. mCurrentCountryCode must be set before initView for the
 * initial scroll position to use it.
 */
package com.example.qiwan.sdk.main.util.country_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.example.qi.wan.game.qiwan_base.uitl.JssSpannableString
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.CommonListviewAdapter
import com.example.qi.wan.game.qiwan_base.uitl.listview_adapter.ListviewViewHolder
import com.example.qi.wan.game.qiwan_base.widgets.EditTextWithDeleteV2
import com.example.qi.wan.game.qiwan_base.widgets.abs_view_holder.AbsViewHolder
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.util.PinyinConverter
import java.util.Locale

class CountryCodePanelViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), AdapterView.OnItemClickListener {

    companion object {
        private const val TAG = "CountryCodePanelViewHol"
    }

    /**
     * Full unfiltered set filled by onParseList; onSearch only reads its members (setting keyWord
     * on each) and never adds or removes any.
     */
    private val mCountryCodeLs: MutableSet<CountryCodingV2> = mutableSetOf()
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place, and
     * each change must be followed by notifyDataSetChanged.
     */
    private val mList: MutableList<CountryCodingV2> = mutableListOf()

    /**
     * When true, picking a row removes the panel after the callback runs.
     */
    var isAutoDis = true
    private var mAnchor: View? = null
    var anchorHeight = 0
    private var mLetterText: TextView? = null
    private var mSearchTv: EditTextWithDeleteV2? = null
    private var mCountryList: ListView? = null

    private var mAdapter: CommonListviewAdapter<CountryCodingV2>? = null
    var callback: ((CountryCodingV2) -> Unit)? = null

    /**
     * Matched against each row by code, to choose the first visible row and to highlight that row.
     */
    var mCurrentCountryCode: CountryCodingV2? = null

    override fun getLayoutId(): Int {
        return R.layout.main_dialog_country_picker
    }

    override fun initView() {
        mAnchor = getMContentView()?.findViewById(R.id.mAnchor)
        mLetterText = getMContentView()?.findViewById(R.id.mLetterText)
        mLetterText?.visibility = View.GONE
        mSearchTv = getMContentView()?.findViewById(R.id.mSearchTv)
        mCountryList = getMContentView()?.findViewById(R.id.rv_country)

        mAdapter = object : CommonListviewAdapter<CountryCodingV2>(
            getMContext(), R.layout.main_item_country,
            mList
        ) {
            override fun convert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {

                onConvert(viewHolder, item, position)
            }
        }

        mCountryList?.adapter = mAdapter
        mSearchTv?.imeOptions =
            EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_FULLSCREEN

        // Every edit reruns the filter, and the search action also hides the soft keyboard first.
        mSearchTv?.setOnAfterTextChanged {
            onSearch()
        }
        mSearchTv?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }
                onSearch()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }


        // If no entry's code matches, i ends equal to mList.size. If onParseList throws, the catch
        // only prints the stack trace and the list keeps whatever was added before the failure.
        try {
            onParseList()
            var i = 0
            for (v in mList) {

                if (v.code == mCurrentCountryCode?.code)
                    break
                ++i
            }
            mCountryList?.setSelection(i)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mCountryList?.onItemClickListener = this

        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

            }

            // Only the first visible row's letter is shown, so the header changes as each new row
            // scrolls to the top.
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // 大于0 才去更新 字母
                if (visibleItemCount > 0) {
                    mLetterText?.text = mAdapter?.getItem(firstVisibleItem)?.onFirstLetter
                }
            }

        })
    }

    /**
     * Colors the first occurrence of each related keyword in the name. The name and code turn
     * j_line for the current country and white otherwise. The in-row letter label shows only for
     * rows that start a letter group (mLast non-null) past position 0, because onSored already
     * puts row 0's letter in mLetterText.
     */
    private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int) {

        val string = JssSpannableString(getMContext(), item?.countryName ?: "")
        item?.relatedKeyWord?.forEach {
            string.first(it).textColor(R.color.j_line)
        }
        viewHolder?.setText(R.id.tv_name, string)
            ?.setText(R.id.tv_code, item?.onCode)
            ?.setText(R.id.iv_flag_tv, item?.flagUnicode)
            ?.setText(R.id.mLeText, item?.onFirstLetter)
            ?.setTextColor(
                R.id.tv_code, ContextCompat.getColor(
                    getMContext(), if (item?.code == mCurrentCountryCode?.code) R.color.j_line
                    else R.color.white
                )
            )
            ?.setTextColor(
                R.id.tv_name, ContextCompat.getColor(
                    getMContext(), if (item?.code == mCurrentCountryCode?.code) R.color.j_line
                    else R.color.white
                )
            )
            ?.setVisible(R.id.mLeText, item?.mLast != null && position > 0)
    }

    /**
     * An empty or all-space query is passed to compared as "", so what it shows depends on that
     * method.
     */
    private fun onSearch() {
        val so = mSearchTv?.textString ?: ""
        val so1 = so.trim()
        Log.d(TAG, "onSearch: $so1")
        mList.clear()
        val temp = mutableListOf<CountryCodingV2>()
        mCountryCodeLs.forEach {
            it.keyWord = so1
            if (it.compared(so1)) {
                temp.add(it)
            }
        }
        mList.addAll(onSored(temp));
        Log.d(TAG, "onSearch: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Locales for which CountryUtils returns no code are skipped. Several locales can name the
     * same country, and whether those entries collapse in the set depends on CountryCodingV2's
     * equality.
     */
    private fun onParseList() {
        mCountryCodeLs.clear()
        Locale.getAvailableLocales().forEach {
            val code = CountryUtils.getCountryCodeByLanguage(it) ?: ""
            val left = it.country

            val conName = it.displayCountry
            var enName = it.getDisplayCountry(Locale.US)

            if (code == "") return@forEach
            val item = CountryCodingV2(
                code = code, rightCode = left,
                countryNameEn = enName, countryName = conName
            )

            // Takes the first character of the pinyin of the trimmed name; an empty conversion
            // result throws here.
            item.firstLetter = PinyinConverter.onConverter((item.countryName as String).trim())[0].toString()
            mCountryCodeLs.add(item)
        }

        mList.addAll(onSored(mCountryCodeLs))
        Log.d(TAG, "onParseList: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Copies the entries and sorts them by firstLetter; sortedBy is stable, so entries with equal
     * letters keep their input order. It then marks group starts: an entry's mLast is set to
     * itself when its onFirstLetter differs from the previous group's letter. For example, letters
     * A, A, B give mLast on the first A and on B, and null on the second A.
     */
    private fun onSored(mCountryCodeLs: Collection<CountryCodingV2>): Collection<CountryCodingV2> {
        var res = mutableListOf<CountryCodingV2>()
        res.addAll(mCountryCodeLs)
        if (res.size > 1) {
            res = res.sortedBy {
                it.firstLetter
            }.toMutableList()
        }
        var last: CountryCodingV2? = null
        res.forEach {
            if (it.onFirstLetter != (last?.onFirstLetter ?: "")) {
                it.mLast = it
                last = it
            } else {
                it.mLast = null
            }
        }
        // Side effect on the view: the header shows the first entry's letter, or is hidden when
        // the list is empty.
        if (res.isNotEmpty() && res[0].mLast != null) {
            mLetterText?.visibility = View.VISIBLE
            mLetterText?.text = res[0].onFirstLetter
        } else {
            mLetterText?.visibility = View.GONE
        }
        return res
    }

    /**
     * The position indexes mList directly, which holds because the adapter is bound to mList and
     * no header views are added.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val v = mList[position]
        callback?.invoke(v)
        if (isAutoDis) {
            removeFromParent()
        }
    }

    /**
     * Makes the panel fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Sets the mAnchor view's height to the given status bar height.
     */
    fun onStatusBar(mStatusBarHeight: Int) {
        mAnchor?.layoutParams = mAnchor?.layoutParams?.apply {
            height = mStatusBarHeight
        }
    }

    fun onKeyboardHeightChange(height: Int) {
    }
}
