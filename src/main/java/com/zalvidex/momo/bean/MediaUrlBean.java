package com.zalvidex.momo.bean;

import java.io.Serializable;

/**
 * A photo or video of a user profile (type 1 video, else picture).
 */
public class MediaUrlBean implements Serializable {
    /**
     * Only 1 is video; 0, the unset default, and every other value mean picture.
     */
    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
