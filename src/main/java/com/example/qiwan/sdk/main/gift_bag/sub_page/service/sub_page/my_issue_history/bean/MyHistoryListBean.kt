package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.my_issue_history.bean

/** One page of /serviceWorkOrderList. */
data class MyHistoryListBean(val list: List<MyHistoryBean>? = null)
