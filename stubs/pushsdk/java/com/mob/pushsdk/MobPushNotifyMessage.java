/*
 * Stand-in for com.mob.pushsdk.MobPushNotifyMessage of the MobPush SDK (not served by any registry here):
 * a plain holder of one notification (title, content, id, time, extras).
 */
package com.mob.pushsdk;

import java.util.HashMap;

public class MobPushNotifyMessage {
    private String messageId;
    private String title;
    private String content;
    private long timestamp;
    private HashMap<String, String> extrasMap = new HashMap<>();

    public MobPushNotifyMessage() {
        this.timestamp = System.currentTimeMillis();
    }

    public MobPushNotifyMessage(String title, String content) {
        this();
        this.title = title;
        this.content = content;
    }

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public HashMap<String, String> getExtrasMap() { return extrasMap; }
    public void setExtrasMap(HashMap<String, String> extrasMap) { this.extrasMap = extrasMap; }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{messageId=" + messageId + ", title=" + title + ", content=" + content
                + ", timestamp=" + timestamp + ", extrasMap=" + extrasMap + "}";
    }
}
