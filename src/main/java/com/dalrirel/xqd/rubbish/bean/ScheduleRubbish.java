/*
 * Serializable list of Schedule events together with a newLatestDatetime long.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.myzone.bean.Schedule;

import java.io.Serializable;
import java.util.List;

public class ScheduleRubbish implements Serializable {
    public List<Schedule> myEvents;
    public long newLatestDatetime;

}
