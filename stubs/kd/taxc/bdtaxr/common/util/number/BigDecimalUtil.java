// Stand-in for the base tax module: number formatting.
package kd.taxc.bdtaxr.common.util.number;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BigDecimalUtil {
    public static String format(BigDecimal value, String pattern) {
        return value == null ? "" : new DecimalFormat(pattern).format(value);
    }
}
