/*
 * Parses a paged JSON response that holds totalPage, currentPage, total and an items array. It
 * returns the items as a list and keeps the paging numbers in protected fields for subclasses and
 * for getExtra. The list and the page numbers can be written to and restored from object streams.
 */
package com.dalrirel.base.net.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.utils.ELog;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class PagingListCallback<T> implements Processable<List<T>>, RequestCallback<List<T>> {

    private static final String TAG = "PagingListCallback";
    List<T> mList;
    Class<T> mCls;
    protected int mTotalPage;
    protected int mCurrendPage;
    protected int mTotal;

    public PagingListCallback(Class<T> cls) {
        mCls = cls;
    }

    /**
     * This constructor leaves mCls null until setClass supplies the element class that parseArray
     * uses.
     */
    public PagingListCallback() {
    }

    public void setClass(Class cls){
        this.mCls = cls;
    }

    public Class getTargetClass(){
        return mCls;
    }

    @Override
    public List<T> onProcess(ResponseBody responseBody) throws Exception {
        String str = responseBody.string();
        ELog.d(TAG, "onProcess: " + str);
        // A null or blank body returns a fresh empty list and leaves the paging fields and mList
        // untouched.
        if (str == null || "".equals(str.trim())) {
            return new ArrayList<T>();
        } else {
            JSONObject jsonObj = JSON.parseObject(str);
            // Each getInteger result is unboxed into an int, so a missing or null key throws
            // NullPointerException.
            mTotalPage = jsonObj.getInteger("totalPage");
            mCurrendPage = jsonObj.getInteger("currentPage");
            mTotal = jsonObj.getInteger("total");
            String arr = jsonObj.getString("items");
            mList = JSON.parseArray(arr, mCls);
            if (mList == null) {
                mList = new ArrayList<T>();
            }
            return mList;
        }
    }

    @Override
    public void afterProcess(List<T> date, Object... extra) {
    }

    @Override
    public Object[] getExtra() {
        // The order is current page, total pages, total count, for example {2, 5, 48}.
        return new Integer[]{mCurrendPage, mTotalPage, mTotal};
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception {
        // mTotal is not written, so readFromStream restores only the two page numbers and the
        // list, and mTotal keeps its previous value.
        oos.writeInt(mCurrendPage);
        oos.writeInt(mTotalPage);
        oos.writeObject(mList);
    }

    @Override
    public List<T> readFromStream(ObjectInputStream ois) throws Exception {
        mCurrendPage = ois.readInt();
        mTotalPage = ois.readInt();
        mList = (List<T>) ois.readObject();
        return mList;
    }

}
