package com.example.qiwan.sdk.chanel.paying.model

import com.example.qi.wan.game.qiwan_base.paying.PayBean

/** /payments: the pay methods offered for an amount. */
class PayBeanList {
    var list: List<PayBean.NorPayBeanListItem>? = null
}
