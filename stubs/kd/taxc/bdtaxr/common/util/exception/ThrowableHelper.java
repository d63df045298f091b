// Stand-in for the base tax module: a throwable's stack trace as text.
package kd.taxc.bdtaxr.common.util.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableHelper {
    public static String toString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
