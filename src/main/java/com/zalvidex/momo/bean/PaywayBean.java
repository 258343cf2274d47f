package com.zalvidex.momo.bean;

/**
 * A payment way offered in the pay-way chooser (payway: 0 Google Pay, 1 cards, 3 PayPal).
 */
public class PaywayBean {
    /**
     * Only 0, 1 and 3 have a named meaning; no meaning is given for 2.
     */
    private int payway;
    private String name;
    private String icon;

    public int getPayway() {
        return payway;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
