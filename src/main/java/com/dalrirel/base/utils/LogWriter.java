/*
 * Appends timestamped log entries to Config.LOG_FILE, away from the caller's thread, when
 * Config.WRITE_LOG_TO_FILE is set. writeLog takes a pooled Writer that carries the text and posts
 * it to the shared worker thread. The Writer's run appends the entry, then puts itself back in the
 * pool with its fields cleared. Every entry goes through that one worker looper, so writes happen
 * one at a time in posting order.
 */
package com.dalrirel.base.utils;

import com.dalrirel.base.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class LogWriter {

    public static void writeLog(String log, boolean isException) {
        if (Config.WRITE_LOG_TO_FILE) {
            WorkerThreadManager.getInstance().postOnWorker(Writer.obtain(log, isException));
        }
    }

    private static class Writer implements Runnable {

        /**
         * Separator written after each exception entry; the exception text gets no trailing
         * newline of its own, so this line closes it.
         */
        static byte[] cut = "--------------------------------------------\n".getBytes();
        static SimpleDateFormat SDM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**
         * Pool of idle Writers, guarded by synchronizing on the list itself; it grows only to the
         * largest number of entries pending at once.
         */
        private static final LinkedList<Writer> mList = new LinkedList<Writer>();
        private String data;
        private boolean isException;

        public static Writer obtain(String data, boolean isException) {
            synchronized (mList) {
                if (mList.isEmpty()) {
                    return new Writer(data, isException);
                } else {
                    return mList.removeLast().set(data, isException);
                }
            }
        }

        public Writer(String data, boolean isException) {
            this.data = data;
            this.isException = isException;
        }

        private Writer set(String data, boolean isException) {
            this.data = data;
            this.isException = isException;
            return this;
        }

        @Override
        public void run() {
            try {
                File file = Config.LOG_FILE;
                file.getParentFile().mkdirs();
                // The size check comes before appending, so the file can pass the limit by one
                // entry; once over, it is deleted and the next append starts a new file.
                if (file.exists() && file.length() > Config.MAX_LOG_FILE_LENGTH) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file, true);
                try {
                    if (isException) {
                        fos.write("\n".getBytes());
                        fos.write((SDM.format(new Date()) + "\n").getBytes());
                        fos.write(data.getBytes());
                        fos.write(cut);
                    } else {
                        String info = SDM.format(new Date()) + " : " + data + "\n";
                        fos.write(info.getBytes());
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
            }
            // Everything above sits inside the try with exceptions swallowed, so a failed write
            // still returns this Writer to the pool.
            synchronized (mList) {
                mList.add(set(null, false));
            }
        }
    }
}
