/*
 * Profile of the logged-in user, kept as one shared instance read from the file store under "usr"
 * when the class loads, or left empty if nothing is stored there. The set, setConflict and logout
 * methods write it back, and login state combines its fields with CookiesManager.
 */
package com.dalrirel.base.core;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.utils.FileUtils;

import java.io.Serializable;
import java.util.Arrays;

public class User implements Serializable {
	public static final String EXAME_TYPE_PLAN = "plan";
	public static final String EXAME_TYPE_TASK = "task";

	private static final long serialVersionUID = -6453677996477130817L;

	private static User instance = readOffline();
	public boolean success;
	public int code;
	public String jobNumber;
	public String msg;
	public String name;
	public String phone;
	public String pictureUrl;
	public int deptId;
	public String deptName;
	public String serviceVersion;
	public String IMTic;
	public String PCBaseUrl;
	public int id;
	public int[] planCycles;
	public boolean isConflict;// 是否被踢下线

	/**
	 * Transient, so it is left out of Java serialization; getJid rebuilds it from id, and id 42
	 * gives "42@Mobile".
	 */
	public transient String jid;

	public boolean closeUnfinishedTop;
	public String examinationType; // whether assessment by plan or task

	public String getJid() {
		if (jid == null) {
			jid = id + "@Mobile";
		}
		return jid;
	}

	public void setConflict() {
		isConflict = true;
		offline(this);
	}

	public User() {
	}

	public Person personTarget() {
		return PersonManager.getInstance().getTargetIdPerson(id);
	}

	/**
	 * Logged in requires a successful login response, non-blank cookies and no conflict flag.
	 */
	public boolean isLogin() {
		return success && CookiesManager.getInstance().hasCookies() && !isConflict;
	}

	/**
	 * Resets the profile and cookies but keeps the account's user name. Clearing the password and
	 * offline flag and then calling set persists that change.
	 */
	public void logout() {
		instance = new User();
		FileUtils.delete("usr");
		CookiesManager.getInstance().clear();
		Accout a = Accout.getInstance();
		a.hasOfflineCache = false;
		a.password = null;
		a.set(a);
	}

	/**
	 * Null is ignored, so the current user stays in place.
	 */
	public void set(User user) {
		if (user != null) {
			instance = user;
			offline(user);
		}
	}

	public static User getInstance() {
		return instance;
	}

	private static void offline(User user) {
		FileUtils.saveObject(user, "usr");
	}

	private static User readOffline() {
		User result = FileUtils.getObject("usr", User.class);
		if (result == null) {
			result = new User();
		}
		return result;
	}

	@Override
	public String toString() {
		return "User{" +
				"id=" + id +
				", name='" + name + '\'' +
				", phone='" + phone + '\'' +
				", pictureUrl='" + pictureUrl + '\'' +
				", success=" + success +
				", deptId=" + deptId +
				", deptName='" + deptName + '\'' +
				", PCBaseUrl='" + PCBaseUrl + '\'' +
				", planCycles=" + Arrays.toString(planCycles) +
				", IMTic='" + IMTic + '\'' +
				", isConflict=" + isConflict +
				", jobNumber='" + jobNumber + '\'' +
				'}';
	}
}
