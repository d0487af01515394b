package com.example.qiwan.sdk.chanel.view

/**
 * Receives progress from FileVideoView: onShowLoading before the upload starts, then onResult with
 * at most one uploaded path.
 */
interface FileVideoViewCallBack {

    fun onShowLoading()

    fun onResult(ls:List<String>)


}
