/*
 * Stand-in for com.mob.pushsdk.MobPushCustomMessage of the MobPush SDK (not served by any registry here):
 * a plain holder of one custom (pass-through) message.
 */
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * Holds one custom message's id, content, extras map and a timestamp, which both constructors set
 * to the creation time in epoch milliseconds.
 */
public class MobPushCustomMessage {
    private String messageId;
    private String content;
    private long timestamp;
    private HashMap<String, String> extrasMap = new HashMap<>();

    public MobPushCustomMessage() {
        this.timestamp = System.currentTimeMillis();
    }

    public MobPushCustomMessage(String content) {
        this();
        this.content = content;
    }

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public HashMap<String, String> getExtrasMap() { return extrasMap; }
    public void setExtrasMap(HashMap<String, String> extrasMap) { this.extrasMap = extrasMap; }

    @Override
    public String toString() {
        return "MobPushCustomMessage{messageId=" + messageId + ", content=" + content
                + ", timestamp=" + timestamp + ", extrasMap=" + extrasMap + "}";
    }
}
