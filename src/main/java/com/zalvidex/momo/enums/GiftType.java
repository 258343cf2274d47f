/*
 * Lists the sendable gifts. Each one has a numeric value from 1 to 10 in declaration order, a
 * gift_N view id, an icon drawable, a display label and a price in diamonds.
 */
package com.zalvidex.momo.enums;

import com.zalvidex.momo.R;

public enum GiftType {
    LOLLIPOP(1,R.id.gift_1, R.drawable.gift_lollipop,"Lollipop",10),
    LETTER(2,R.id.gift_2,R.drawable.gift_letter,"Letter",20),
    SUNFLOWER(3,R.id.gift_3, R.drawable.gift_rose,"Rose",50),
    PERFUME(4,R.id.gift_4, R.drawable.gift_perfume,"Perfume",100),
    RING(5,R.id.gift_5, R.drawable.gift_ring,"Ring",200),
    BAG(6,R.id.gift_6, R.drawable.gift_bag,"Lady bag",500),
    CROWN(7,R.id.gift_7, R.drawable.gift_crown,"Crown",700),
    ROCKET(8,R.id.gift_8, R.drawable.gift_rocket,"Rocket",1000),
    /**
     * viewId 0 is not a valid resource id, so CAR and CASTLE have no gift_N view. Declaration
     * order is not price order: CAR (800) comes after ROCKET (1000).
     */
    CAR(9,0, R.drawable.gift_cars,"Car",800),
    CASTLE(10,0, R.drawable.gift_castle,"Castle",1200);

    int value;
    int viewId;
    int iconRes;
    String label;
    int price;

    GiftType(int value,int viewId,int iconRes,String label,int price) {
        this.value = value;
        this.viewId = viewId;
        this.iconRes = iconRes;
        this.label = label;
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public int getValue() {return value;}

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public int getViewId() {
        return viewId;
    }
}
