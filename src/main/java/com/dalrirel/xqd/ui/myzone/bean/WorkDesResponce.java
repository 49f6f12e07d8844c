/*
 * Holds the server's answer for the indicator list: a success flag, a message and the indicators,
 * each with a name, a unit and a selected flag.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Quantitative indicators a DL plan item may be described by.
 */
public class WorkDesResponce implements Serializable {

	public boolean success;
	public String msg;
	public List<WorkDescription> data;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<WorkDescription> getData() {
		return data;
	}

	public static class WorkDescription implements Serializable {
		public String name;
		public String unit;
		/**
		 * selected is private and changed only through setSelected, so it starts false for each
		 * indicator.
		 */
		private boolean selected;

		public String getName() {
			return name;
		}

		public String getUnit() {
			return unit;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
