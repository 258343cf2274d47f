package com.zalvidex.momo.utils;

import android.content.ContentResolver;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.enums.GiftType;

/**
 * Looks gifts up in GiftType by their view id (gift_1..gift_8), their id (GiftType value) or their
 * price in diamonds. A lookup that finds no gift gives 0 (or null text).
 */
public class GiftTypeMapper {

    private static GiftType byViewId(int viewId) {
        for (GiftType type : GiftType.values()) {
            // A viewId of 0 never matches, so gifts without a view are skipped. The first match in
            // GiftType order wins.
            if (type.getViewId() != 0 && type.getViewId() == viewId) {
                return type;
            }
        }
        return null;
    }

    private static GiftType byId(int id) {
        for (GiftType type : GiftType.values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        return null;
    }

    private static GiftType byPrice(int price) {
        for (GiftType type : GiftType.values()) {
            // If two gifts share a price, the first in GiftType order is returned.
            if (type.getPrice() == price) {
                return type;
            }
        }
        return null;
    }

    private static GiftType byPrice(String price) {
        try {
            // A null or non-numeric price throws NumberFormatException, which is caught here, so
            // no gift is found.
            return byPrice(Integer.parseInt(price));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Price of the gift shown in the view.
     */
    public static int getGiftValue(int viewId) {
        GiftType type = byViewId(viewId);
        return type == null ? 0 : type.getPrice();
    }

    /**
     * Id of the gift shown in the view.
     */
    public static int toGiftId(int viewId) {
        GiftType type = byViewId(viewId);
        return type == null ? 0 : type.getValue();
    }

    /**
     * Id of the gift with this price.
     */
    public static int getGiftId(int price) {
        GiftType type = byPrice(price);
        return type == null ? 0 : type.getValue();
    }

    /**
     * Icon of the gift with this price.
     */
    public static int getGiftIcon(int price) {
        GiftType type = byPrice(price);
        return type == null ? 0 : type.getIconRes();
    }

    /**
     * Price of a requested gift's type 2..5 (the star rating of SendGiftDialog, which shows these
     * gifts: perfume, lady bag, car, castle).
     */
    public static int getPrice(int giftType) {
        GiftType[] requested = {GiftType.PERFUME, GiftType.BAG, GiftType.CAR, GiftType.CASTLE};
        // Type 2 gives the perfume's price and 5 the castle's. Anything outside 2..5 gives 0, and
        // the array order must follow the ratings.
        return giftType >= 2 && giftType <= 5 ? requested[giftType - 2].getPrice() : 0;
    }

    /**
     * The gift type sent with a gift: its price.
     */
    public static int toGiftType(int giftId) {
        GiftType type = byId(giftId);
        // Returns the gift's price, not its id.
        return type == null ? 0 : type.getPrice();
    }

    /**
     * Icon of the gift with this price as a resource URL that image loaders take.
     */
    public static String getIconUrl(String price) {
        GiftType type = byPrice(price);
        if (type == null) {
            return null;
        }
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + BaseApplication.getAppContext().getPackageName() + "/" + type.getIconRes();
    }

    /**
     * Name of the gift with this price.
     */
    public static String getName(String price) {
        GiftType type = byPrice(price);
        // Unknown prices give an empty name, not null.
        return type == null ? "" : type.getLabel();
    }
}
