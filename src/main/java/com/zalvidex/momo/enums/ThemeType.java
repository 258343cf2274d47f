package com.zalvidex.momo.enums;

public enum ThemeType {
    FAIRY_HOLE(101),
    ANGEL_KISS(102),
    ALICE_IN_WONDERLAND(103);

    int value;
    ThemeType(int value) {
        this.value = value;
    }

    /**
     * Linear search over the three themes; returns null for an unknown value, so callers must
     * check for null.
     */
    public static ThemeType fromValue(int value) {
        for (ThemeType gift : values()) {
            if (gift.getValue() == value) {
                return gift;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }
}
