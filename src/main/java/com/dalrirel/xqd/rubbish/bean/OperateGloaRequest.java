/*
 * Serializable response with a success flag and three separate lists of OperateGloaInfo: company,
 * manager and depts.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaInfo;

import java.io.Serializable;
import java.util.List;

public class OperateGloaRequest implements Serializable {
    public boolean success;
    public List<OperateGloaInfo> company;
    public List<OperateGloaInfo> manager;
    public List<OperateGloaInfo> depts;
}
