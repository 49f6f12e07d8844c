/*
 * Serializable record of a tracked item: estimate date, director, completion status, checker,
 * cooperator, a reminder flag and a closed flag.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class MeetTrack implements Serializable {

	public int id;
	public String name;
	public String estimateDate;
	public int directorId;
	public String directorName;
	public int completeStatus;
	public int checkUserId;
	public String checkUserName;
	public int cooperationId;
	public boolean canReminders;
	public String cooperationName;
	public boolean isClosed; // 计划是否关闭
}
