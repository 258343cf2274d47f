package com.zalvidex.momo.bean;

import java.util.List;

/**
 * A discount offer: title, remark, its products and the optional per-day diamond list.
 */
public class PayDiscountInfoDto {
    private String title;
    private String remark;
    private List<DiamondProductDto> productList;
    /**
     * Optional, so it may be null; check it before iterating.
     */
    private List<DayDiamond> dayDiamondList;

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public List<DiamondProductDto> getProductList() {
        return productList;
    }

    public List<DayDiamond> getDayDiamondList() {
        return dayDiamondList;
    }

    /**
     * One day of a first-purchase offer: the diamond text and its day label.
     */
    public static class DayDiamond {
        /**
         * Display text, not a count; parse it before any arithmetic.
         */
        private String diamond;
        private String dayDesc;

        public String getDiamond() {
            return diamond;
        }

        public String getDayDesc() {
            return dayDesc;
        }
    }
}
