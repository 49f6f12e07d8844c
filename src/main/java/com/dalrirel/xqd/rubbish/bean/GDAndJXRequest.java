/*
 * Serializable response bundling top performance entries, top unfinished tasks and an article
 * list, with the closePerformanceTop and closeUnfinishedTop flags carried alongside the first two
 * lists.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.bean.Article;
import com.dalrirel.xqd.ui.myzone.bean.PerformanceInfo;
import com.dalrirel.xqd.ui.myzone.bean.TaskUnfinishedInfo;

import java.io.Serializable;
import java.util.List;

public class GDAndJXRequest implements Serializable {
    public List<PerformanceInfo>         performanceTop;
    public List<TaskUnfinishedInfo>      taskUnfinishedTop;
    public List<Article>                 articleList;
    public boolean closePerformanceTop;
    public boolean closeUnfinishedTop;
}
