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
    public void setChatId(String chatId) { this.chatId = chatId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getContenttype() { return contenttype; }
    public void setContenttype(String contenttype) { this.contenttype = contenttype; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getQuestionId() { return questionId; }
    public void setQuestionId(String questionId) { this.questionId = questionId; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public String getServiceNick() { return serviceNick; }
    public void setServiceNick(String serviceNick) { this.serviceNick = serviceNick; }
    public String getAvatarImages() { return avatarImages; }
    public void setAvatarImages(String avatarImages) { this.avatarImages = avatarImages; }
    public String getDateStr() { return dateStr; }
    public void setDateStr(String dateStr) { this.dateStr = dateStr; }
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
        return isUnRead() || readContent == null ? SevenWAppGlobals.getContext().getString(R.string.chat_unread) : readContent;
    }
}
