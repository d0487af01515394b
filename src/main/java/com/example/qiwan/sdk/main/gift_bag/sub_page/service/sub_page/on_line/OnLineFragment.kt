/*
 * Runs a customer-service chat screen for one work order: the title and work id come from the
 * arguments, and a child OnLineMsgListFragment loads and shows the messages. New text, emoji,
 * image or video messages are posted to the server, and the result is appended to the child list.
 * The child list is given this fragment as its ServiceWorkOrderChatInfo, so onSuccess and onError
 * react to the loaded chat info, and upData then switches the input area between an open chat and
 * a handed-over one. A PanelSwitchHelper handles the keyboard and emoji panel, and scrolls the
 * content only by the height the list reports through setUnfilledHeight.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.example.qiwan.sdk.R
import com.example.qi.wan.game.qiwan_base.JPlayBaseFragment
import com.example.qi.wan.game.qiwan_base.net_work.RestClient
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccessJsonRaw
import com.example.qi.wan.game.qiwan_base.uitl.EventNotify
import com.example.qi.wan.game.qiwan_base.uitl.ToastView
import com.example.qi.wan.game.qiwan_base.widgets.statelayout.StateLayout
import com.example.qiwan.sdk.chanel.view.FileImageView
import com.example.qiwan.sdk.chanel.view.FileImageViewCallback
import com.example.qiwan.sdk.chanel.view.FileVideoView
import com.example.qiwan.sdk.chanel.view.FileVideoViewCallBack
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.IssueFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.common.Emoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener

class OnLineFragment: JPlayBaseFragment(),View.OnClickListener, OnEmojiClickListener,
    OnEmojiBackspaceClickListener, UnfilledHeight, ServiceWorkOrderChatInfo {

    companion object{
        /**
         * Stores both values under the keys "mTitle" and "work_id", which onCreate reads back, so
         * the keys in the two places must match.
         */
        fun newInstance(mTitle:String,work_id:String): OnLineFragment {

            val fragment = OnLineFragment()
            val bundle = Bundle().apply {
                putString("mTitle",mTitle)
                putString("work_id",work_id)
            }
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Used as the prefix of the debounce key for the issue button.
         */
        private const val TAG = "OnLineFragment"
    }
    /**
     * Shows loading while chat info is fetched, an error view from onError and the content from
     * onSuccess.
     */
    private var mLoading: StateLayout? = null
    private var mTitle = ""
    private var workId = ""
    /**
     * Missing arguments become empty strings. mMsgList already exists here because it is
     * initialised when the fragment is constructed, so it can receive the work id before any view
     * is made.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle","")?:""
        workId = arguments?.getString("work_id","")?:""
        mMsgList.setWorkId(workId)

    }
    override fun getLayoutId(): Int = R.layout.main_on_line_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.sw_end_up_service)
        mServiceGoOn = view.findViewById(R.id.sw_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)
        mLoading = view.findViewById<StateLayout>(R.id.mOnLineLoading)
        // The fragment receives both emoji clicks and backspace clicks; the last listener slot is
        // left null.
        emojiView = view.findViewById<EmojiView>(R.id.emojiView).apply { setUp(view, this@OnLineFragment, this@OnLineFragment, null) }
        mLoading?.isNoBackground = true
        view.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = mTitle
        }
        // All five views are routed to onClick, which tells them apart by id.
        for(id in intArrayOf(R.id.mNavBack,R.id.issue_title,R.id.sw_service_go_on,R.id.sw_end_up_service,R.id.sendMsg)){
            view.findViewById<View>(id).setOnClickListener(this)
        }
        // The helper must be built before the next line gives it to the child list. The list then
        // reports its unfilled height and chat-info results back to this fragment.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)

        // The keyboard's send action does the same as the send button. Returning false leaves the
        // action unconsumed for the editor's default handling.
        mInputEd?.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            return@OnEditorActionListener false
        })
        mInputEd?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The send view is selected only while text is present: typing "a" selects it, and
                // clearing the field deselects it.
                sendMsg?.isSelected = s != null && s.toString().isNotEmpty()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this
        // onShowLoading shows the upload overlay. onResult uses only the first path: an empty list
        // hides the overlay and returns, otherwise the path is posted as content type "1", and
        // chatAdd hides the overlay when the request ends.
        mUpLoadImg?.setCallBack(object :FileImageViewCallback{
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: MutableList<String>) {
                val filePath = ls.takeIf {
                    it.isNotEmpty()
                }?.get(0)?:return run { mUploadLay?.visibility = View.GONE }
                chatAdd("1",filePath)
            }
        })
        // Same flow as the image callback, but the path is posted as content type "2".
        mUpLoadVideo?.setCallBack(object :FileVideoViewCallBack{
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: List<String>) {
                val filePath = ls.takeIf {
                    it.isNotEmpty()
                }?.get(0)?:return run { mUploadLay?.visibility = View.GONE }
                chatAdd("2",filePath)
            }
        })
    }

    private var mHelper: PanelSwitchHelper? =null
    private var mChatOver:View? = null
    private var mChatFrame:View? = null
    private var mUpLoadImg :FileImageView ?= null
    private var mUpLoadVideo :FileVideoView?= null
    private var mUploadLay :View?= null
    private var mServiceEndUp :View?= null
    private var mServiceGoOn :View?= null
    /**
     * Set when a state button is tapped, and read in onDestroy to decide whether a refresh event
     * is posted.
     */
    private var isServiceChange = false
   private fun onCreatePanelSwitchHelper(){
        // The early return keeps a second onInitView from building a second helper. The focus,
        // click, keyboard and panel listeners below are left empty.
        if (mHelper != null) return
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true)
            .addEditTextFocusChangeListener {
                onFocusChange { _, _ -> }
            }
            .addViewClickListener {
                onClickBefore { }
            }
            .addKeyboardStateListener {
                onKeyboardChange { _, _ -> }
            }
            .addPanelChangeListener {
                onKeyboard { }
                onNone { }
                onPanel { }
                onPanelSizeChange { _, _, _, _, _, _ -> }
            }
            // only scroll the content by the part the message list really fills
            .addContentScrollMeasurer {
                // For example, a default distance of 600 with 200 unfilled pixels scrolls the
                // content by 400.
                getScrollDistance { defaultDistance -> defaultDistance - unfilledHeight }
                getScrollViewId { R.id.listMsg }
            }
            .build()
    }


    override fun lazyInit() {
        super.lazyInit()
        // Retry runs the same fetch as the first load.
        mLoading?.setMRetryAction { getServiceWorkOrderChatInfo() }
        getServiceWorkOrderChatInfo()
    }
    private fun getServiceWorkOrderChatInfo(){
        // The result does not come back here; it arrives later in onSuccess or onError.
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }
    /**
     * Created with the fragment, but only attached to R.id.listMsg on the first onSuccess.
     */
    val mMsgList = OnLineMsgListFragment.newInstance()
    private var emjIcon :View?= null
    private var sendMsg :View?= null
    override fun onClick(v: View?) {
        when(v?.id) {
            // Both buttons call the same request, and upDataService picks the new state from the
            // current chat info. The flag is set even if that request later fails.
            R.id.sw_service_go_on,R.id.sw_end_up_service->{ upDataService();isServiceChange = true}
            R.id.sendMsg->{
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            R.id.mNavBack->{pop()}
            R.id.issue_title->{
                    // Taps on this view within 2000 ms after a valid one are ignored, so a double
                    // tap opens the issue page only once.
                    if (DebouncingUtils.isValid(TAG + "-" + v?.id, 2000L)) {
                        val title = SevenGioChiSDK.getContext().getString(R.string.issue_title)
                        start(
                            IssueFragment.newInstance(title)
                        )
                    }
            }
        }
    }
    private fun sendTxtMsg(){
            // An empty field sends nothing. The field is cleared and the keyboard hidden before
            // the request, so the text is not put back if the send fails.
            val txt = mInputEd?.text?.toString() ?: ""
            if(txt.isEmpty())return
            mInputEd?.setText("")
            hideSoftInput()
            chatAdd("0",txt)
    }
    private fun upDataService(){
        // Sends state 2 when the current chat info reports serviceEndUp(), otherwise 1. With no
        // chat info the work_id is empty. On success the chat info is reloaded, which reaches
        // upData again through onSuccess.
        RestClient.builder(DataConvert(String::class.java))
            .url("/serviceWorkOrderChatState")
            .params("work_id",mMsgList.getChatInfo()?.work_id?:"")
            .params("state",if(mMsgList.getChatInfo()?.serviceEndUp() == true)2 else 1)
            .successJsonRaw(object :ISuccessJsonRaw{
                override fun onSuccess(response: String?) {
                    getServiceWorkOrderChatInfo()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(_mActivity, msg)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }

            })
            .build()
            .post()
    }
    private fun chatAdd(type:String,txt:String){
        // contenttype is "0" for text from sendTxtMsg, "1" for an image and "2" for a video. Every
        // outcome hides the upload overlay and calls the panel helper. Only success appends the
        // returned list to the child; errors show a toast instead.
        RestClient.builder(DataConvert(ChatAddListBean::class.java))
            .params("contenttype",type)
            .params("content",txt)
            .params("work_id",mMsgList.getChatInfo()?.work_id?:"")
            .url("/serviceWorkOrderChatAdd")
            .success(object : ISuccess<ChatAddListBean> {
                override fun onSuccess(response: ChatAddListBean?) {
                    mUploadLay?.visibility = View.GONE
                    mMsgList.addChatModel(response?.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                }

            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, msg)
                }

            })
            .failure(object : IFailure {
                override fun onFailure() {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.str_not_network))
                }

            })
            .build()
            .post()
    }


    /**
     * Guards loadRootFragment so the child list is attached once, however many times the chat info
     * reloads.
     */
    private var isListMsg = false
    private var mInputEd:EditText?=null
    override fun onBackPressedSupport(): Boolean {
        // A true result means the panel helper handled back, so the fragment stays; otherwise it
        // is popped. Back is always reported as consumed.
        if(  mHelper?.hookSystemBackByPanelSwitcher() == true)return true
        pop();
        return true
    }
    override fun onEmojiClick(emoji: Emoji) {
        // Works on a string copy of the field, then places the caret at its end in UTF-16 units. A
        // two-unit emoji added to "hi" puts the caret at 4.
        var txt = mInputEd?.text?:""
        txt = "$txt${emoji.unicode}"
        mInputEd?.setText(txt)
        mInputEd?.setSelection(txt.length)
    }

    override fun onEmojiBackspaceClick() {
        val txt = mInputEd?.text?.toString()?:""
        // Drops the last code point; an empty field is left unchanged.
        if(txt.isNotEmpty()) mInputEd?.setText(txt.substring(0,txt.offsetByCodePoints(txt.length,-1)))
    }
    var emojiView: EmojiView?=null
    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        // Kept for the scroll measurer, which reads it the next time the content scrolls.
        unfilledHeight = newUnfilledHeight
    }

    private var unfilledHeight = 0
    override fun onSuccess() {
        // Shows content and refreshes the controls on every successful load, but attaches the list
        // only the first time.
        mLoading?.showContent()
        upData(mMsgList.getChatInfo())
        if(!isListMsg) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }
    }
    private fun upData(model: OnLineBean?) {
        // First resets every control to the open-chat state, so each reload starts from the same
        // state. Waiting and handling both show only the end button. Handed over disables typing
        // and uploads and shows the closed-chat view with the continue button. A null model keeps
        // the open state and leaves both buttons as they were.
        mMsgList.onUpData()
        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE
        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true
        if (model?.onWaiting() == true) {
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        } else if (model?.isHanding() == true) {
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        } else if (model?.isHandOver() == true) {
            mServiceGoOn?.visibility = View.VISIBLE
            mInputEd?.inputType = InputType.TYPE_NULL
            mServiceEndUp?.visibility = View.GONE
            mUpLoadImg?.visibility = View.GONE
            mUpLoadVideo?.visibility = View.GONE
            emjIcon?.visibility = View.INVISIBLE
            mChatOver?.visibility = View.VISIBLE
            mChatFrame?.isEnabled = false
            sendMsg?.visibility = View.GONE
        }
    }

    override fun onError(msg: String) {
        // The message from the child list is put into the error view, whose retry action repeats
        // the load.
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the upload callbacks. If a state button was tapped, a sticky "To_Refresh" event
        // is posted, so a subscriber that registers later still receives it.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        if(isServiceChange)EventNotify.getInstance().with("To_Refresh").postStickyData("")
    }
}
