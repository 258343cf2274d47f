package com.zalvidex.momo.bean;

/**
 * A live comment (danmu) socket message (SBM), mapped from the whole message.
 */
public class DanmuSocketBean {
    /**
     * There are no getters or setters, so only field-level mapping reads or writes these values.
     */
    private String key;
    private String type;
    private int levelType;
    private String requestId;
    private String remoteUid;
    private String nickname;
    private String avatar;
    private String value;
}
