/*
 * Gson model of one search hit, holding its question id and title.
 */
package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchBean constructor(
    @SerializedName("question_id")
    val question_id: String,
    @SerializedName("title")
    val title: String
) {

  /**
   * Returns only the title, which is the text ArrayAdapter shows in each row.
   */
  override fun toString(): String {
    return title
  }
}
