package com.zalvidex.momo.bean;

/**
 * The referral read from a dynamic link: who invited (refby) and the source.
 */
public class DynamicLinkInfoBean {
    /**
     * There are no setters; the values come only from mapping the link data.
     */
    private String refby;
    private String source;

    public String getRefby() {
        return refby;
    }

    public String getSource() {
        return source;
    }
}
