/*
 * Streams a download into a temporary file inside a ".tmp" folder next to the target, and renames
 * it to the target only after all bytes are written and the stream is closed. The result is not
 * cached: writeToStream writes nothing and readFromStream returns null.
 */
package com.dalrirel.base.net.callback;

import com.dalrirel.base.net.RequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.ResponseBody;

public abstract class FileDownloadCallback implements RequestCallback<File>, Processable<File> {

    private File mTmp;
    private File mSaveFile;

    public FileDownloadCallback(File saveFile) {
        // The temp file keeps the target's name inside ".tmp", so dir/a.zip is downloaded to
        // dir/.tmp/a.zip first.
        File tmpDir = new File(saveFile.getParentFile(), ".tmp");
        tmpDir.mkdirs();
        mTmp = new File(tmpDir, saveFile.getName());
        mSaveFile = saveFile;
    }

    @Override
    public File onProcess(ResponseBody responseBody) throws Exception {
        InputStream is = responseBody.byteStream();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mTmp);
            byte[] tmp = new byte[4086];
            int len;
            while ((len = is.read(tmp)) != -1) {
                fos.write(tmp, 0, len);
            }
            fos.flush();
            fos.close();
            // Clearing fos marks success, so the finally block skips the cleanup that deletes the
            // temp file. On any failure the exception still propagates, and the rename below is
            // not reached.
            fos = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                mTmp.delete();
            }
            is.close();
        }
        mTmp.renameTo(mSaveFile);
        return mSaveFile;
    }

    @Override
    public void afterProcess(File date, Object... extra) {
    }

    @Override
    public Object[] getExtra() {
        return new Object[0];
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception {
    }

    @Override
    public File readFromStream(ObjectInputStream ois) throws Exception {
        return null;
    }
}
