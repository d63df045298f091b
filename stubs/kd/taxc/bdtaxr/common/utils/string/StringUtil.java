// Stand-in for the base tax module: string emptiness checks, as the other StringUtil makes them.
package kd.taxc.bdtaxr.common.utils.string;

public class StringUtil {
    public static boolean isEmpty(CharSequence text) {
        return kd.taxc.bdtaxr.common.util.string.StringUtil.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return kd.taxc.bdtaxr.common.util.string.StringUtil.isNotEmpty(text);
    }

    public static boolean isBlank(CharSequence text) {
        return kd.taxc.bdtaxr.common.util.string.StringUtil.isBlank(text);
    }

    public static boolean isNotBlank(CharSequence text) {
        return kd.taxc.bdtaxr.common.util.string.StringUtil.isNotBlank(text);
    }
}
