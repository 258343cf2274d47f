/*
 * Extends ProductBean with a code, a name and two Integer counts, and adds plain accessors on top
 * of whatever the parent class provides.
 */
package com.zalvidex.momo.bean;

public class VipBean extends  ProductBean {

    private String code;
    private String name;
    /**
     * callDays and callNums are Integer objects, so they are null until set and must be checked
     * before unboxing to int.
     */
    private Integer callDays;
    private Integer callNums;

    public Integer getCallDays() {
        return callDays;
    }

    public Integer getCallNums() {
        return callNums;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCallDays(Integer callDays) {
        this.callDays = callDays;
    }

    public void setCallNums(Integer callNums) {
        this.callNums = callNums;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
