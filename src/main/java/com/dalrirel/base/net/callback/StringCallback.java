/*
 * Returns a response body as text, logs it when debug logging is on, and stores it in object
 * streams as a modified UTF-8 string.
 */
package com.dalrirel.base.net.callback;

import android.util.Log;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.net.RequestCallback;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.ResponseBody;

public abstract class StringCallback implements Processable<String>, RequestCallback<String> {

    String mResult;

    @Override
    public String onProcess(ResponseBody responseBody) throws Exception {
        mResult = responseBody.string();
        if (Config.DEBUG_LOG) {
            Log.i("json", "  " + mResult);
        }
        return mResult;
    }

    @Override
    public void afterProcess(String date, Object... extra) {
    }

    @Override
    public Object[] getExtra() {
        return new Object[0];
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception {
        // Relies on onProcess having set mResult. writeUTF throws UTFDataFormatException once the
        // encoded text exceeds 65535 bytes.
        oos.writeUTF(mResult);
    }

    @Override
    public String readFromStream(ObjectInputStream ois) throws Exception {
        // Does not assign mResult, so a later writeToStream still writes the last processed body.
        return ois.readUTF();
    }
}
