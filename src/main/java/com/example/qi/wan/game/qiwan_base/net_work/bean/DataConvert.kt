/*
 * Holds the Type that the data field is decoded into, and whether empty data still counts as
 * success.
 */
package com.example.qi.wan.game.qiwan_base.net_work.bean

import java.lang.reflect.Type

class DataConvert<T> constructor(
    private val mType: Type = String::class.java,
    val ignoreRes: Boolean = false
) : DataConvertDeal<T> {
    constructor(c: Class<T>, ignoreRes: Boolean = false) : this(c as Type, ignoreRes)

    override val clazz: Type
        get() = mType
}
