/*
 * Carries one chat message both ways. The server's history and socket messages map onto it, and
 * ChatFragment builds its own sent messages through the setters. Those built messages set only
 * fromUid, message and timestamp, so messageType stays 0 and is drawn as text, and answerList
 * stays null.
 */
package com.zalvidex.momo.bean;

import java.util.List;

/**
 * One chat message. messageType: 1 video, 2 image, 4 voice, else text; answerList holds the
 * quick answers offered with it; timestamp in milliseconds.
 */
public class ChatMessageBean {
    /**
     * Compared with the partner's relateUid to accept socket messages, and with the logged-in uid
     * to draw a message on the right.
     */
    private long fromUid;
    private String message;
    private int messageType;
    /**
     * Null or empty means no quick answers. ChatFragment sets it to null after an answer, which
     * hides the hint and stops the reply dialog.
     */
    private List<String> answerList;
    /**
     * Sent back with a chosen answer (ApiClient.answerMessage) to identify the message being
     * answered.
     */
    private int preMessageId;
    private long timestamp;

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public void setPreMessageId(int preMessageId) {
        this.preMessageId = preMessageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getFromUid() {
        return fromUid;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public int getPreMessageId() {
        return preMessageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
