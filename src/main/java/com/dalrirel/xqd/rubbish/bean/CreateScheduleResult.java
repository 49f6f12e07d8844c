/*
 * Status result whose success and msg come from Status, with the returned Schedule carried in obj.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.myzone.bean.Schedule;

import java.io.Serializable;

public class CreateScheduleResult extends Status implements Serializable {
    public Schedule obj;
}
