/*
 * Holds one contact entry (images, name and description), mapped by Gson from the same JSON keys.
 */
package com.example.qiwan.sdk.main.login.viewholder

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String
)
