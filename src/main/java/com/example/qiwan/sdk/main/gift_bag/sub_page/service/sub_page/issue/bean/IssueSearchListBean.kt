/*
 * Gson wrapper for search hits; the list defaults to null when the key is absent.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchListBean constructor(
    @SerializedName("list")
    val list: List<IssueSearchBean>? = null
)
