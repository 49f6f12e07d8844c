/*
 * Contract for turning an OkHttp response body into a typed result, passing extra values along
 * with it, and writing that result to or reading it back from object streams.
 */
package com.dalrirel.base.net.callback;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.ResponseBody;

public interface Processable<T> {

    T onProcess(ResponseBody responseBody) throws Exception;

    void afterProcess(T date, Object... extra);

    Object[] getExtra();

    void writeToStream(ObjectOutputStream oos) throws Exception;

    T readFromStream(ObjectInputStream ois) throws Exception;

}
