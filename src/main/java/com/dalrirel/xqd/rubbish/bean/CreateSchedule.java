/*
 * Serializable schedule entry with a title, an all-day flag, and start and end longs.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;

public class CreateSchedule implements Serializable {
    public String  title;
    public boolean allDay;
    public long    start;
    public long    end;
}
