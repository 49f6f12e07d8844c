/*
 * Parses a response body with fastjson into one object of the given class and keeps both the raw
 * JSON and the object. getExtra hands out the JSON together with an optional value set by the
 * caller. The object and the JSON are written to and read from object streams in a fixed order.
 */
package com.dalrirel.base.net.callback;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.utils.ELog;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okhttp3.ResponseBody;

public abstract class ObjectCallback<T> implements RequestCallback<T>, Processable<T>{

    private static final String TAG = "ObjectCallback";

    private String mJson;
    private Class<T> mCls;
    private T mObject;
    private Object mExtra;

    public ObjectCallback(Class<T> cls) {
        this.mCls = cls;
    }


    @Override
    public T onProcess(ResponseBody responseBody) throws Exception {
        mJson = responseBody.string();
        if (Config.DEBUG_LOG){
            ELog.d(TAG," okhttp body: " + mJson);
        }
        if (mJson != null) {
            // No fallback is applied, so whatever parseObject returns, including null, is returned
            // as is.
            mObject = JSON.parseObject(mJson, mCls);
        }
        return mObject;
    }

    @Override
    public void afterProcess(T date, Object... extra) {
    }

    /**Extra data returned by getExtra() together with the json.*/
    public void setExtra(Object obj){
        this.mExtra = obj;
    }

    @Override
    public Object[] getExtra(){
        return new Object[]{mJson, mExtra};
    }

    @Override
    public T readFromStream(ObjectInputStream ois) throws Exception{
        mObject = (T) ois.readObject();
        mJson = ois.readUTF();
        return mObject;
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception{
        // readFromStream reads in this same order. writeUTF throws UTFDataFormatException if the
        // JSON encodes to more than 65535 bytes.
        oos.writeObject(mObject);
        oos.writeUTF(mJson);
    }

}
