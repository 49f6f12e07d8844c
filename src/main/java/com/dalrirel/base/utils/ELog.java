/*
 * Sends log messages to logcat when Config.DEBUG_LOG is set and to LogWriter when
 * Config.WRITE_LOG_TO_FILE is set, and does nothing when both are off. Each level method joins its
 * arguments through buildMsg, which shares one StringBuilder. printException logs a full stack
 * trace instead.
 */
package com.dalrirel.base.utils;

import android.util.Log;

import com.dalrirel.base.config.Config;

/**
 * Logs only when debug logging or writing logs to file is turned on.
 */
public class ELog {


    /**
     * Shared by every buildMsg call; buildMsg is synchronized so threads do not interleave their
     * text in it.
     */
    private static StringBuilder sb = new StringBuilder(150);

    public static final void printException(final Throwable e) {
        printException("error", e);
    }

    public static final void printException(final String tag, final Throwable e) {
        // A null throwable is dropped without any output.
        if (e == null) {
            return;
        }
        if (Config.DEBUG_LOG || Config.WRITE_LOG_TO_FILE) {
            String log = Log.getStackTraceString(e);
            if (Config.DEBUG_LOG) {
                Log.e(tag, "" + log);
            }
            if (Config.WRITE_LOG_TO_FILE) {
                // Stack traces pass true to writeLog, while the level methods below pass false.
                LogWriter.writeLog(log, true);
            }
        }
    }

    /**
     * Write application Info log
     */
    public static void i(final String tag, final Object... msg) {
        // Checking the flags first skips building the message when no output is enabled.
        if (Config.DEBUG_LOG || Config.WRITE_LOG_TO_FILE) {
            String log = buildMsg(msg);
            if (Config.DEBUG_LOG) {
                Log.i(tag, log);
            }
            if (Config.WRITE_LOG_TO_FILE) {
                LogWriter.writeLog(log, false);
            }
        }
    }

    /**
     * Write application Error log
     */
    public static void e(final String tag, final Object... msg) {
        if (Config.DEBUG_LOG || Config.WRITE_LOG_TO_FILE) {
            String log = buildMsg(msg);
            if (Config.DEBUG_LOG) {
                Log.e(tag, log);
            }
            if (Config.WRITE_LOG_TO_FILE) {
                LogWriter.writeLog(log, false);
            }
        }
    }

    /**
     * Write application Warnning log
     */
    public static void w(final String tag, final Object... msg) {
        if (Config.DEBUG_LOG || Config.WRITE_LOG_TO_FILE) {
            String log = buildMsg(msg);
            if (Config.DEBUG_LOG) {
                Log.w(tag, log);
            }
            if (Config.WRITE_LOG_TO_FILE) {
                LogWriter.writeLog(log, false);
            }
        }
    }

    /**
     * Write application Debug log
     */
    public static void d(final String tag, final Object... msg) {
        if (Config.DEBUG_LOG || Config.WRITE_LOG_TO_FILE) {
            String log = buildMsg(msg);
            if (Config.DEBUG_LOG) {
                Log.d(tag, log);
            }
            if (Config.WRITE_LOG_TO_FILE) {
                LogWriter.writeLog(log, false);
            }
        }
    }

    public static final synchronized String buildMsg(final Object... msg) {
        sb.setLength(0);
        for (int i = 0; i < msg.length; i++) {
            // Each argument is followed by three spaces, and null prints as "null", so ("id", 7,
            // null) becomes "id   7   null   ".
            sb.append("" + msg[i]);
            sb.append("   ");
        }
        return sb.toString();
    }

}
