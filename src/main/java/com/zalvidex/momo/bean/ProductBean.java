package com.zalvidex.momo.bean;

/**
 * A purchasable product (diamonds; VipBean adds the VIP package fields). regionRate 0 means no
 * regional price, so money (USD) is shown; type 0 is a normal product, other types are highlighted.
 * drawableInt is the icon picked locally for the product grid.
 */
public class ProductBean {
    private String productIosId;
    private int diamond;
    private int preDiamond;
    private int diffDiamond;
    /**
     * A double: compare prices with a tolerance rather than ==.
     */
    private double money;
    private double regionMoney;
    /**
     * Tested against 0. Any non-zero rate shows regionMoney with regionUnitDesc instead of money
     * in USD.
     */
    private double regionRate;
    private String regionUnitDesc;
    private int type;
    private String desc;
    private String oneDay;
    /**
     * Set locally through setDrawableInt and not part of the server's product data.
     */
    private int drawableInt;

    public String getProductIosId() {
        return productIosId;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getPreDiamond() {
        return preDiamond;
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

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getOneDay() {
        return oneDay;
    }

    public int getDrawableInt() {
        return drawableInt;
    }

    public void setProductIosId(String productIosId) {
        this.productIosId = productIosId;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setDrawableInt(int drawableInt) {
        this.drawableInt = drawableInt;
    }
}
