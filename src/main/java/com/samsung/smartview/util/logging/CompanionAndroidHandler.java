package com.samsung.smartview.util.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class CompanionAndroidHandler extends Handler {
    private static final String LOG_TAG = "Companion[Java]";

    private static final Formatter THE_FORMATTER = new Formatter() {
        @Override
        public String format(LogRecord r) {
            String loggerName = r.getLoggerName();
            if (loggerName != null && loggerName.length() > 23)
                loggerName = loggerName.substring(loggerName.lastIndexOf(".") + 1);

            String message;
            if (r.getParameters() != null) {
                message = createMessage(loggerName, r.getSourceMethodName(), r.getMessage() + " "
                        + Arrays.toString(r.getParameters()));
            } else {
                message = createMessage(loggerName, r.getSourceMethodName(), r.getMessage());
            }

            Throwable t = r.getThrown();
            if (t != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                sw.write(message);
                sw.write("\n");
                t.printStackTrace(pw);
                pw.flush();
                return sw.toString();
            } else {
                return message;
            }
        }
    };

    private static String createMessage(String loggerName, String methodName, String msg) {
        return (loggerName != null) ? "[" + loggerName + " : " + methodName + "] : " + msg : msg;
    }

    /**
     * Default constructor.
     */
    public CompanionAndroidHandler() {
        this.setFormatter(THE_FORMATTER);
    }

    /**
     * Nothing to release; this handler writes directly to the Android log.
     */
    @Override
    public void close() {

    }

    /**
     * Flush any buffered messages.
     */
    @Override
    public void flush() {
        // There is nothing to do here, but since we inherit from Handler, we need to override the superclass abstract
        // flush method.
    }

    @Override
    public void publish(LogRecord record) {
        try {
            Log.println(getAndroidLevel(record.getLevel()), LOG_TAG, getFormatter().format(record));
        } catch (RuntimeException e) {
            Log.e("CompanionAndroidHandler", "Error logging message.", e);
        }
    }

    /**
     * Maps a java.util.logging level to an Android log priority.
     * 
     * @param level
     *            the level to map to Android level.
     * @return the Android logging level, or {@link Log#VERBOSE} for levels below {@link Level#CONFIG}.
     */
    static int getAndroidLevel(Level level) {
        int levelValue = level.intValue();
        if (levelValue >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (levelValue >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (levelValue >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (levelValue >= Level.CONFIG.intValue()) {
            return Log.DEBUG;
        } else {
            return Log.VERBOSE;
        }
    }
}
