package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean;

/** A message the user just sent, as /serviceWorkOrderChatAdd answers it. */
public class ChatAddBean extends ChatListBean {
}
