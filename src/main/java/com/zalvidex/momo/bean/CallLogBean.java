/*
 * Holds one call-log row read-only: there are no setters or constructors, so each field keeps its
 * default (0 or null) unless filled by field mapping from an answer.
 */
package com.zalvidex.momo.bean;

/**
 * One call of the weekly call log (callerType 1 outgoing, else incoming).
 */
public class CallLogBean {
    private int callerType;
    private String nickname;
    private String avatar;
    private long createTimestamp;
    /**
     * A ready-made text rather than a count of seconds, so no arithmetic on the call length can be
     * done with this class.
     */
    private String secondDesc;
    private int diamond;

    public int getCallerType() {
        return callerType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public String getSecondDesc() {
        return secondDesc;
    }

    public int getDiamond() {
        return diamond;
    }
}
