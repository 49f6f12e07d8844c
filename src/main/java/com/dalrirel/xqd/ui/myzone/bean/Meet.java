/*
 * Serializable record of a meeting: ids, number, promoter and recorder, room, start and end text,
 * a confirmation ratio and a status, with the meeting type stored as a code.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class Meet implements Serializable{


    /**
     * Type names indexed by meetingType; both getMeetingType and MeetDetail's header read this
     * array, so valid codes are 0 to 3.
     */
    public static final String[] MEETING_TYPE = {"专项会议", "经营会议", "人事行政会议", "其他"};

    public int id;
    public String name;
    public String number;
    public int promoterId;
    public int recorderId;
    public String promoterName;
    public String recorderName;
    public int meetingType;
    public int meetingRoomId;
    public String startDate;
    public String endDate;
    public String meetingRoomName;
    public double confirmPrecent;
    public int status;

    public String getMeetingType(){
        return MEETING_TYPE[meetingType];
    }
}
