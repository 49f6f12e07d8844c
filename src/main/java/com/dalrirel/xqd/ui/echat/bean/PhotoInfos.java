/*
 * Records where a thumbnail sits so a full-screen viewer can zoom between it and the large photo.
 * getViewBottomInList measures that position.
 */
package com.dalrirel.xqd.ui.echat.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.library.Info;

import java.io.Serializable;

/**
 * 查看大图的信息，里面包含对大图进行适配与进个列表的图片保持联系
 */
public class PhotoInfos implements Serializable {
    //图片地址
    public String mPath;

    // imageview的初始化信息，可以通过它动态的让它长大到大图信息或者长大到imageview的大小
    public Info mInfo;

    // 与PhotoInfos里面的info对应的图片
    public ImageView mOriginImg;

    //item的bottom属性
    public int mViewBottomInList;

    public boolean isLoaclFile;

    /**
     * 取得对应的imageview距离它所在列表容器顶部的底边位置
     */
    public static int getViewBottomInList(View v) {
        // Starts from v's top and adds each ancestor's top up to the list container, whose own top
        // is not added, then adds v's height. For example, top 10 inside a row at top 200 with
        // height 50 gives 260.
        int viewBottom = v.getTop();
        ViewParent parent = v.getParent();
        while (parent != null && !(parent instanceof ListView)
                && !(parent instanceof RecyclerView)) {
            viewBottom += ((View) parent).getTop();
            parent = ((View) parent).getParent();
        }

        viewBottom += v.getHeight();
        return viewBottom;
    }
}
