/*
 * Maps theme codes 101 to 103 to constants. fromValue scans them all and returns null for any
 * other code, such as 104.
 */
package com.zalvidex.momo.enums;

public enum ThemeType {
    FAIRY_HOLE(101),
    ANGEL_KISS(102),
    ALICE_IN_WONDERLAND(103);

    int value;
    ThemeType(int value) {
        this.value = value;
    }

    public static ThemeType fromValue(int value) {
        for (ThemeType theme : values()) {
            if (theme.getValue() == value) {
                return theme;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }
}
