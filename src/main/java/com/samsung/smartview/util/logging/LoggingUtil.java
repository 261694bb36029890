/*
 * Swaps out the java.util.logging root logger's handlers: each handler currently attached to the
 * root is removed, then each given handler is added in argument order.
 */
package com.samsung.smartview.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public final class LoggingUtil {

    private LoggingUtil() {

    }

    public static void resetRootHandler(Handler... logHandlers) {
        LogManager logManager = LogManager.getLogManager();
        Logger rootLogger = logManager.getLogger("");
        if (rootLogger == null) {
            return;
        }

        // The array is read before removal starts. A call with no arguments leaves the root logger
        // with no handlers, and a missing root logger leaves everything unchanged.
        Handler[] handlers = rootLogger.getHandlers();

        for (Handler handler : handlers) {
            rootLogger.removeHandler(handler);
        }

        for (Handler logHandler : logHandlers) {
            rootLogger.addHandler(logHandler);
        }
    }

}
