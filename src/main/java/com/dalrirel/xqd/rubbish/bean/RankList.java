/*
 * Serializable response with a success flag and a list of RankBean items.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.myzone.bean.RankBean;

import java.io.Serializable;
import java.util.List;

public class RankList implements Serializable {
    public boolean          success;
    public List<RankBean> items;
}
