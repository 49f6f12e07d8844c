/*
 * Serializable list row for one project, which ProjectManageAdapter reads to fill its labels and
 * its status-coloured progress bar.
 */
package com.dalrirel.xqd.ui.operatecontrol.bean;

import java.io.Serializable;

public class ProjectItem implements Serializable {
    public long id;

    public String num;

    public String name;

    public String startDate;

    public String endDate;

    public int days;

    public int completeStatus;

    public String leaderName;

    public String deputiesName;

    public double percentage;
}
