package com.example.qiwan.sdk.main.gift_bag.sub_page.charge.bean

/** /transferPayList: one page of the player's transfer orders, and the label of the apply button. */
class StoreExChangeBeanWrapper {
    var list: List<StoreExChangeBean>? = null
    var submitName: String? = null
}

/** A transfer order; status 0 under review, 1 done, 2 rejected. */
class StoreExChangeBean {
    var order_no: String? = null
    var create_time: String? = null
    var type_name: String? = null
    var money: String? = null
    var status: Int = 0
}
