/*
 * Serializable details of one meeting: a header, the names of attendees, absentees and copied
 * users, and an array of agenda items.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import com.dalrirel.base.utils.ELog;

import java.io.Serializable;

public class MeetDetail implements Serializable{

    public MeetHeader header;
    public String[] attend, not_attend, ccUser;
    public Agendas[] agendas;

    public static class MeetHeader implements Serializable{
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
        public int status;
        public boolean isNeedReceipt;

        /**
         * Looks up Meet.MEETING_TYPE, so meetingType must be 0 to 3.
         */
        public String getType(){
            return Meet.MEETING_TYPE[meetingType];
        }

        /**
         * Returns startDate unchanged, including when it is null; the catch block logs any
         * exception through ELog.
         */
        public String getTime() {
            String time = startDate;
            try {
                time = startDate;
            } catch (Exception e) {
                ELog.printException(e);
            }
            return time;
        }
    }

    /**
     * One agenda entry, with its reporter's id and name and int reportDate and seq fields.
     */
    public static class Agendas implements Serializable{
        public int id;
        public String name;
        public int reportDate;
        public int reporterId;
        public String reporterName;
        public int seq;
    }

}
