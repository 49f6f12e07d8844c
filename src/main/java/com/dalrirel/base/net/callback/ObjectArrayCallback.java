/*
 * Parses a response body with fastjson as a JSON array of the given class. It keeps the raw text
 * for getExtra and keeps the list for Java serialization through writeToStream and readFromStream.
 */
package com.dalrirel.base.net.callback;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.net.RequestCallback;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class ObjectArrayCallback<T> implements RequestCallback<List<T>>, Processable<List<T>> {

    private Class<T> mCls;
    private String mJson;
    private List<T> mList;

    public ObjectArrayCallback(final Class<T> cls) {
        this.mCls = cls;
    }

    @Override
    public List<T> onProcess(ResponseBody responseBody) throws Exception {
        mJson = responseBody.string();
        if (Config.DEBUG_LOG) {
            Log.i("json", "  " + mJson);
        }
        if (mJson != null) {
            mList = JSON.parseArray(mJson, mCls);
        }
        // A null parse result becomes an empty list, so the first call never returns null.
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        return mList;
    }

    @Override
    public void afterProcess(List<T> date, Object... extra) {
    }

    @Override
    public Object[] getExtra() {
        return new String[]{mJson};
    }

    @Override
    public List<T> readFromStream(ObjectInputStream ois) throws Exception {
        List<T> list = (List<T>) ois.readObject();
        return list;
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception {
        // Java serialization requires every list element to be Serializable; otherwise writeObject
        // throws NotSerializableException.
        oos.writeObject(mList);
    }
}
