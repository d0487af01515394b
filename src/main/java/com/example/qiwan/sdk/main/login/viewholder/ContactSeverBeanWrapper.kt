/*
 * Wraps a content string and an optional list of contact entries, both defaulting to empty.
 */
package com.example.qiwan.sdk.main.login.viewholder

import com.google.gson.annotations.SerializedName

data class ContactSeverBeanWrapper(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)
