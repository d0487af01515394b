package com.example.qiwan.sdk.main.gift_bag.sub_page.service.sub_page.on_line.bean;

import com.example.qi.wan.game.qiwan_base.bean.UserInfo;
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals;
import com.example.qiwan.sdk.R;

/**
 * One chat message of a work order. contenttype: "0" text, "1" image url, "2" video (content = cover url,
 * video = video url), "3" sticker url, "4" FAQ guide (title, description, questionId). userId is the sender
 * for the user's own messages, empty for the service's. isRead "1" = read by the service.
 */
public class ChatListBean {
    private String chatId;
    private String userId;
    private String contenttype;
    private String content;
    private String title;
    private String description;
    private String questionId;
    private String video;
    private String serviceNick;
    private String avatarImages;
    private String dateStr;
    private String isRead;
    private String readContent;
    private transient int uiPos;

    public String getChatId() { return chatId; }
    public String getContenttype() { return contenttype; }
    public String getContent() { return content; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getQuestionId() { return questionId; }
    public String getVideo() { return video; }
    public String getServiceNick() { return serviceNick; }
    public String getAvatarImages() { return avatarImages; }
    public String getDateStr() { return dateStr; }
    public String getIsRead() { return isRead; }
    public void setIsRead(String isRead) { this.isRead = isRead; }
    public String getReadContent() { return readContent; }
    public void setReadContent(String readContent) { this.readContent = readContent; }
    public int getUiPos() { return uiPos; }
    public void setUiPos(int uiPos) { this.uiPos = uiPos; }

    /** Sent by the logged-in user. */
    public boolean isOnUserId() {
        return userId != null && !userId.isEmpty() && userId.equals(UserInfo.getUserid());
    }

    public boolean isUnRead() {
        return !"1".equals(isRead);
    }

    /** The read-status line of the user's own message: the service's read text, else "Unread". */
    public String getIsReadContent() {
        if (!isOnUserId()) return null;
        return isUnRead() ? SevenWAppGlobals.getContext().getString(R.string.chat_unread) : readContent == null ? "" : readContent;
    }
}
