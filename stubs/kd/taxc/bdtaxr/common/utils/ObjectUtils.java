// Stand-in for the base tax module: emptiness checks for any value, as EmptyCheckUtils makes them.
package kd.taxc.bdtaxr.common.utils;

import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

public class ObjectUtils {
    public static boolean isEmpty(Object value) {
        return EmptyCheckUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return EmptyCheckUtils.isNotEmpty(value);
    }
}
