/*
 * Push payload decoded from a message body; its public field names double as the JSON keys.
 */
package com.dalrirel.xqd.base.core.push.bean;

import android.os.Bundle;

import java.io.Serializable;

public class PushBean implements Serializable{
    
	public int id;
	public String description;
	public int scenarios;
	public String scenariosTitle;
	public long targetId;
	public long createDate;
	public boolean isPush;
	public String url;

	/**
	 * Copies every field except isPush and url into a new Bundle, each under a key equal to its
	 * field name.
	 */
	public Bundle toBundle(){
		Bundle bundle = new Bundle();
		bundle.putString("description", description);
		bundle.putInt("id", id);
		bundle.putInt("scenarios", scenarios);
		bundle.putString("scenariosTitle", scenariosTitle);
		bundle.putLong("targetId", targetId);
		bundle.putLong("createDate", createDate);
		return bundle;
	}
}
