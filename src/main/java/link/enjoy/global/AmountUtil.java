/*
 * Turns a price in millionths of a unit into a decimal string.
 */
package link.enjoy.global;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class AmountUtil {

    /**
     * 获取Sku价格
     */
    public static String getPriceValue(long amount) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingSize(0);
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // Floors to two decimals with a dot and no grouping, e.g. 1999999 gives 1.99.
        return decimalFormat.format(amount / 1000000.0);
    }

}
