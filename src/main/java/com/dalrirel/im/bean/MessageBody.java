/*
 * JSON payload of a stanza body, written and read by XmppMessage's send and receive conversions.
 */
package com.dalrirel.im.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MessageBody implements Serializable {
	public int type;
	public String content;
	public long time;
	public String url;
	public String uuid;
	public long fileSize;
	public boolean hasHDPhoto;
	public String groupId;
}
