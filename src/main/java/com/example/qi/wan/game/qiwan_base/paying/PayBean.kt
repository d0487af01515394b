package com.example.qi.wan.game.qiwan_base.paying

/** A pay method; payTypeName is the pay type sent to /pay. */
open class PayBean(var payTypeName: String? = null) {
    /** A pay method row: its icon ("gopay" or an image URL) and name. */
    class NorPayBeanListItem(var payImg: String = "", var payName: String = "") : PayBean()
}
