/*
 * Exposes the reflective Type that response data is decoded into.
 */
package com.example.qi.wan.game.qiwan_base.net_work.bean

import java.lang.reflect.Type

interface DataConvertDeal<T> {
    val clazz: Type
}
