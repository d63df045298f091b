// Stand-in for the host platform: loggers that write to java.util.logging, each {} taking the next argument.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                // Logs at FINE, which default java.util.logging hides; the platform's logger
                // writes info at its info level.
                logger.log(Level.FINE, () -> format(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.WARNING, () -> format(message, args));
            }
        };
    }

    private static String format(String message, Object... args) {
        StringBuilder text = new StringBuilder(message);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text.replace(at, at + 2, String.valueOf(arg));
        }
        return text.toString();
    }
}
