/*
 * Holds one banner slide built in code. name and desc are set through setters, while name and icon
 * are the values that can be read back.
 */
package com.zalvidex.momo.bean;

/**
 * One slide of the VIP feature banner.
 */
public class VipDesBean {
    private String name;
    private String desc;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
