package com.zalvidex.momo.bean;

/**
 * A finished purchase as the socket reports it (PCU); money is a decimal text.
 */
public class OrderInfoDto {
    private String orderNo;
    /**
     * Text, not a number: parse it as a decimal before any sum or comparison.
     */
    private String money;
    private String productDesc;
    private String productIosId;

    public String getOrderNo() {
        return orderNo;
    }

    public String getMoney() {
        return money;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductIosId() {
        return productIosId;
    }
}
