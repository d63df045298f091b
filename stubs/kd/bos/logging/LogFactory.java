// Stand-in for the host platform: loggers that write to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.log(Level.FINE, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                logger.log(Level.WARNING, message, args);
            }
        };
    }
}
