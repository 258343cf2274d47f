package com.zalvidex.momo.bean;

/**
 * A diamond product inside a discount offer (PayDiscountInfoDto.productList).
 */
public class DiamondProductDto {
    private String productIosId;
    private int diamond;
    private int diffDiamond;
    private double money;
    private double regionMoney;
    private double regionRate;
    private String regionUnitDesc;

    public String getProductIosId() {
        return productIosId;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getDiffDiamond() {
        return diffDiamond;
    }

    public double getMoney() {
        return money;
    }

    public double getRegionMoney() {
        return regionMoney;
    }

    public double getRegionRate() {
        return regionRate;
    }

    public String getRegionUnitDesc() {
        return regionUnitDesc;
    }
}
