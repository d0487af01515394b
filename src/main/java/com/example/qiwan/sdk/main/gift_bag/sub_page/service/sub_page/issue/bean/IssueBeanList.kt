/*
 * Gson wrapper whose "list" key holds IssueBean entries; the list may be null.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBeanList constructor(
    @SerializedName("list")
    val list: List<IssueBean>?
)
