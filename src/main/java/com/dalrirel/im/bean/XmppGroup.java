/*
 * Read-only view of a group: a user string and the group name.
 */
package com.dalrirel.im.bean;

public interface XmppGroup {

    String getUser();

    String getGroupName();

}
