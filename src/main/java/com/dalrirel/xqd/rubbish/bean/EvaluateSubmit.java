/*
 * Serializable evaluation submission: a plan id, scored plan items and accident items, where each
 * accident item can map its type and level codes to display labels.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateSubmit implements Serializable {
    public int                  planId;
    public List<Item>           planItems;
    public List<AccidentItem>   accidentItems;

    public static class Item implements Serializable {
        public int    planDetailId;
        public int    userId;
        public int    score;
        public int    weight;
        public double actualValue;
    }

    public static class AccidentItem implements Serializable {
        public String     type;
        public String     level;
        public String     time;
        public String     reason;
        /**
         * transient keeps score out of Java serialization of this object.
         */
        public transient  int score;
        public String typeMean(){
            // Any type other than SAFETY_MANAGEMENT, including null, gets the second label.
            return "SAFETY_MANAGEMENT".equals(type) ? "安全管理":"投诉";
        }

        public String levelMean(){
            // Any level other than SLIGHT or GENERAL, including null, falls through to the third
            // label.
            return "SLIGHT".equals(level) ? "轻微" : "GENERAL".equals(level) ? "一般" : "严重";
        }
    }

}
