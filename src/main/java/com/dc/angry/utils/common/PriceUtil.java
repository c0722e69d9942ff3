package com.dc.angry.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Price text.
 */
public final class PriceUtil {

    /**
     * The amount with at most two decimals, rounded half up, a dot as separator and no trailing
     * zeros: 0.99 gives "0.99", 6.0 gives "6", 1.505 gives "1.51".
     */
    public static String price(double amount) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // BigDecimal.valueOf rounds the shortest decimal text of the double, not its binary value.
        return format.format(BigDecimal.valueOf(amount));
    }
}
