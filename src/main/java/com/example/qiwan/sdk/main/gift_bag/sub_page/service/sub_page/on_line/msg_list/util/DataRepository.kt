/*
 * Keeps the message list of one online-service work order in step with the server and a local
 * cache. The owning fragment is attached with withFragment, callbacks come in through the setters,
 * and workId must be set first. getHistoryFromService loads older messages and, on any outcome,
 * starts a polling coroutine that repeatedly fetches newer messages and read receipts. Polled
 * results are checked against msgSet so each chatId reaches the UI at most once, and they are
 * posted back on the main thread. onDestroy drops the fragment and callbacks and saves the given
 * messages under a key built from the user and the work order.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util

import android.annotation.SuppressLint
import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.GsonUtils
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.bean.UserInfo
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qiwan.sdk.R
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.example.qiwan.sdk.main.db.LitePalHelper
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

import ikidou.reflect.TypeBuilder

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataRepository {

    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }

    /**
     * Holds every chatId already turned into a display item by addChatLs. A chatId that arrives
     * again from polling or from history is skipped.
     */
    private val msgSet = HashSet<String>()

    private var mUnfilledHeight: UnfilledHeight? = null

    private var mRepositoryCallback: DataRepositoryCallback? = null

    private var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null

    private var job: Job? = null

    private var mFragment: JPlayBaseFragment? = null

    private var info: OnLineBean? = null

    private var isFirstReadStatusLoader = true

    /**
     * Sent with every request and part of the cache key, so it must be set before any load or
     * save.
     */
    private var workId = ""

    fun getWorkId(): String {
        return workId
    }

    fun setWorkId(workId: String) {
        this.workId = workId
    }

    fun getInfo(): OnLineBean? {
        return info
    }

    fun setInfo(info: OnLineBean?) {
        this.info = info
    }

    fun setRepositoryCallback(callback: DataRepositoryCallback?) {
        mRepositoryCallback = callback
    }

    fun getMServiceWorkOrderChatInfo(): ServiceWorkOrderChatInfo? {
        return mServiceWorkOrderChatInfo
    }

    fun setMServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        this.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    fun getMUnfilledHeight(): UnfilledHeight? {
        return mUnfilledHeight
    }

    fun setMUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        this.mUnfilledHeight = mUnfilledHeight
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val ls = ArrayList<OnLineMsgBean>()
        // A null cache result becomes an empty list, so res always receives a non-null list.
        LitePalHelper.withLitePalHelper().findOnLineMsg(onKeyTag()) { cacheLs ->
            cacheLs?.let { ls.addAll(it) }
            res(ls)
        }
    }

    /**
     * 从服务区获得工单信息 包含轮询时间(秒)等信息
     */
    fun getServiceWorkOrderChatInfo() {
        RestClient
            .builder(DataConvert(OnLineBeanInfo::class.java))
            .params("work_id", workId)
            .url("/serviceWorkOrderChatInfo")
            .success(object :
                ISuccess<OnLineBeanInfo> {
                override fun onSuccess(response: OnLineBeanInfo?) {
                    // The info is stored before the callback is told of success, so the callback
                    // can already read the polling interval from it.
                    setInfo(response?.info)
                    mServiceWorkOrderChatInfo?.onSuccess()
                }

            }).error(object :
                IError {
                override fun onError(code: Int, msg: String) {
                    mServiceWorkOrderChatInfo?.onError(msg)
                }

            })
            .failure(object :
                IFailure {
                override fun onFailure() {
                    // A transport failure reports the generic no-network string, while a server
                    // error passes on the server's own message.
                    mServiceWorkOrderChatInfo?.onError(
                        SevenGioChiSDK.getContext().getString(
                            R.string.str_not_network
                        )
                    )
                }

            })
            .build().post()
    }

    /**
     * 循环读取新数据
     */
    @SuppressLint("LongLogTag", "UseRequireInsteadOfGet")
    fun chatLsLooperFormService() {
        // Cancelling the previous job first keeps only one polling loop alive, even though every
        // history outcome calls this method again.
        job?.cancel()
        // The interval is in seconds and is read once per launch. For example, onLoopTime 5 gives
        // 5000 ms, and missing info gives 2000 ms. A later setInfo only takes effect when the loop
        // is restarted.
        val loopTime = (info?.onLoopTime() ?: 2L) * 1000L
        // With no fragment attached the job stays null and no polling happens. Being in
        // lifecycleScope, the loop is cancelled with the fragment's lifecycle.
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            // The loop has no practical end of its own; it stops when the job is cancelled at the
            // cancellable delay.
            for (i in 0 until Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFormService()
                delay(loopTime)
            }
        }
    }

    private fun onChatLsFormService() {
        // The newest shown chatId tells the server where to continue, and an empty string is sent
        // when the list is empty.
        val lastChatId = mRepositoryCallback?.lastChat?.chatId ?: ""
        val noReadList = mRepositoryCallback?.chatListUnRead
        val noReadCacheList = ArrayList<String?>()
        // The chatIds of the unread messages are joined with the default ", " separator, so ids 7
        // and 9 are sent as "7, 9".
        noReadList?.forEach {
            noReadCacheList.add(it.chatId)
        }
        RestClient
            .builder(DataConvert(ChatListBeanLs::class.java))
            .params("work_id", workId)
            .params("chat_id", lastChatId)
            .params("noreadList", noReadCacheList.joinToString())
            .url("/serviceWorkOrderChatListNext")
            .success(object :
                ISuccess<ChatListBeanLs> {
                override fun onSuccess(response: ChatListBeanLs?) {

                    // readList is untyped, so it is serialized back to JSON and parsed as a
                    // String-to-String map before being copied into an ordered map.
                    val readList: Any? = response?.readList
                    val readCacheMap = LinkedHashMap<String, String>()


                    if (null != readList) {
                        val cacheMap =
                            GsonUtils.fromJson<Map<String, String>>(
                                GsonUtils.toJson(readList),
                                TypeBuilder
                                    .newInstance(MutableMap::class.java)
                                    .addTypeParam(String::class.java)
                                    .addTypeParam(String::class.java).build()
                            )
                        readCacheMap.putAll(cacheMap)
                    }

                    // The result is handed over on the main thread because the callback methods
                    // update the list on screen.
                    mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                        chatLsSuccessUpdate(repository = this@DataRepository, readCacheMap, response)
                    }
                }

            }).build().post()
    }

    /** Puts the polled messages below the list and marks those the service has read. */
    private fun chatLsSuccessUpdate(repository: DataRepository, readCacheMap: Map<String, String>, response: ChatListBeanLs?) {
        // After onDestroy the callback is null, so a late response is dropped before msgSet is
        // touched.
        val callback = repository.mRepositoryCallback ?: return
        val ls = repository.addChatLs(response?.list)
        // Empty results are not reported, so the callback only hears about real changes.
        if (ls.isNotEmpty()) callback.chatListLooper(ls)
        if (readCacheMap.isNotEmpty()) callback.refreshReadList(readCacheMap)
    }

    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        // The polling job is not cancelled here; only the references are cleared, and any later
        // response is ignored through the null callback.
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        // An empty collection leaves the existing cache untouched instead of overwriting it.
        if (ls.isNotEmpty()) {
            onSave(ls)
        }
    }

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper().saveOnLineMsg(onKeyTag(), ls)
    }

    /**
     * 将数据 添加到 ChatLs 用于展示
     */

    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        val ls = ArrayList<OnLineMsgBean>()
        list?.forEach { listBean ->
            Log.d(TAG, "addChatLs: " + GsonUtils.toJson(listBean))
            // HashSet.add returns false for a chatId that is already present, which filters out
            // duplicates.
            if (msgSet.add(listBean.chatId)) {
                // If onCreate yields null, no item is added, but the chatId is still recorded in
                // msgSet.
                OnLineMsgBean.onCreate(listBean)?.let { ls.add(it) }
            }
        }
        return ls
    }

    private fun onKeyTag(): String {
        // The key joins TAG, user id and workId, so each user and work order has its own cache
        // entry.
        return "$TAG-${UserInfo.getUserid()}-$workId"
    }

    fun withFragment(fragment: JPlayBaseFragment) {
        mFragment = fragment
    }

    fun getHistoryFromService(showToast: Boolean) {
        // The oldest shown chatId asks the server for the page before it, and an empty string is
        // sent when nothing is shown.
        val firstChatId = mRepositoryCallback?.firstChat?.chatId ?: ""
        RestClient
            .builder(DataConvert(ChatListBeanLs::class.java))
            .params("work_id", workId)
            .params("chat_id", firstChatId)
            .url("/serviceWorkOrderChatListPre")
            .success(object :
                ISuccess<ChatListBeanLs> {
                override fun onSuccess(response: ChatListBeanLs?) {
                    // The page is sorted by numeric chatId, so "9" comes before "10". A
                    // non-numeric id maps to null, and sortedBy puts nulls first.
                    mRepositoryCallback?.chatFormer(addChatLs(response?.list?.sortedBy { it.chatId?.toLongOrNull() }))
                    chatLsLooperFormService()
                }

            })
            .failure(object :
                IFailure {
                override fun onFailure() {
                    if (showToast) {
                        ToastView.toastInfo(
                            SevenGioChiSDK.getContext(),
                            SevenGioChiSDK.getContext().getString(R.string.str_not_network)
                        )
                    }
                    // On failure the callback still receives an empty page, and polling starts
                    // anyway, so live messages keep arriving.
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFormService()
                }
            })
            .error(object :
                IError {
                override fun onError(code: Int, msg: String) {
                    if (showToast) {
                        ToastView.toastInfo(
                            SevenGioChiSDK.getContext(),
                            msg
                        )
                    }
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFormService()
                }
            }).build().post()
    }
}
