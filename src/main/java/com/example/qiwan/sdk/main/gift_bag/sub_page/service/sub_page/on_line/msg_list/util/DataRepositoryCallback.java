package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.util;

import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean.ChatListBean;
import com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean;

import java.util.List;
import java.util.Map;

/** The message list as DataRepository reads and fills it. */
public interface DataRepositoryCallback {
    /** The newest shown message, null when none. */
    ChatListBean getLastChat();

    /** The oldest shown message, null when none. */
    ChatListBean getFirstChat();

    /** The user's own messages the service has not read yet. */
    List<ChatListBean> getChatListUnRead();

    /** The first messages (from the cache). */
    void chatList(List<OnLineMsgBean> ls);

    /** Older messages, put above the shown ones. */
    void chatFormer(List<OnLineMsgBean> ls);

    /** Newer messages from polling, put below the shown ones. */
    void chatListLooper(List<OnLineMsgBean> ls);

    /** chatId to read text of the messages the service has read. */
    void refreshReadList(Map<String, String> map);
}
