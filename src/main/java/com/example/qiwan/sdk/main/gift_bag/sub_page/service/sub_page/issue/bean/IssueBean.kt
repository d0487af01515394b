/*
 * Gson model of one issue, mapping the question_id, title and description JSON keys onto String
 * properties.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBean constructor(
    @SerializedName("question_id")
    val question_id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String
)
