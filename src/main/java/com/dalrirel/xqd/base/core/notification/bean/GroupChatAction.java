/*
 * Serializable record of one group-chat operation: the group, the acting user, the target user and
 * an action code.
 */
package com.dalrirel.xqd.base.core.notification.bean;

import com.dalrirel.base.config.Config;

import java.io.Serializable;

public class GroupChatAction implements Serializable{

	/**
	 * 群组id
	 */
	public int groupId;
	public String groupName;
	/**
	 * 主动者id
	 */
	public int initiatorId;
	/**
	 * 主动者姓名
	 */
	public String initiatorName;
	/**
	 * 目标id
	 */
	public int targetId;
	/**
	 * 目标姓名
	 */
	public String targetName;
	/**
	 * 群会话操作类型
	 */
	public int groupChatAction;
	
	public String getGroupJid(){
		return groupId + "@group." + Config.IM_SERVER_NAME;
	}
	

}
