/*
 * Response wrapper: a success flag plus the list of ranking rows.
 */
package com.dalrirel.xqd.bean;

import java.util.List;

/**
 * 配合部门排名
 */
public class CooperationRankResponce {

    public boolean success;
    public List<CooperationRank> items;

}
