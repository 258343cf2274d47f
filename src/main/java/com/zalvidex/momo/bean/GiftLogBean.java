package com.zalvidex.momo.bean;

/**
 * One row of the weekly gift log: the gift (by price) and how many.
 */
public class GiftLogBean {
    /**
     * The price is text; parse it before any arithmetic.
     */
    private String price;
    private int num;

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }
}
