/*
 * Holds three int fields and four string fields, each exposed by a direct getter and setter with
 * no checks.
 */
package com.zalvidex.momo.bean;

public class VersionBean {
    private int id;
    private String version;
    private int code;
    private String content;
    /**
     * force is an int, not a boolean, so callers decide which values count as set, and an unset
     * force reads as 0.
     */
    private int force;
    private String platform;
    /**
     * config is kept as a raw string, and any structure inside it is left to the reader to parse.
     */
    private String config;

    public int getCode() {
        return code;
    }

    public String getConfig() {
        return config;
    }

    public String getContent() {
        return content;
    }

    public int getForce() {
        return force;
    }

    public int getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
