/*
 * Reads a whole response body into a byte array and writes that array to object streams as a
 * length-prefixed block. onProcess must run before writeToStream, because mResult is only set
 * there.
 */
package com.dalrirel.base.net.callback;

import com.dalrirel.base.net.RequestCallback;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.ResponseBody;

public abstract class ByteArrayCallback implements Processable<byte[]>, RequestCallback<byte[]> {

    byte[] mResult;

    @Override
    public byte[] onProcess(ResponseBody responseBody) throws Exception {
        mResult = responseBody.bytes();
        return mResult;
    }

    @Override
    public void afterProcess(byte[] date, Object... extra) {
    }

    @Override
    public Object[] getExtra() {
        return new Object[0];
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception {
        // The length goes first so readFromStream knows how many bytes to read back: a 3-byte body
        // becomes an int 3 followed by those 3 bytes.
        int len = mResult.length;
        oos.writeInt(len);
        oos.write(mResult);
    }

    @Override
    public byte[] readFromStream(ObjectInputStream ois) throws Exception {
        int len = ois.readInt();
        byte[] result = new byte[len];
        ois.readFully(result, 0, result.length);
        return result;
    }
}
