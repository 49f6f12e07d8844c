/*
 * Serializable week-and-year task counts holding only public fields.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class WaitProcessTask implements Serializable {
    public int totalCount; // 总的任务数
    public int unConfirmCount; // 待审核的人
    public int week;
    public int year;
}
