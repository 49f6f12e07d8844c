/*
 * Serializable accident record with its date, description, item and scale names, and a float
 * deductscore.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;

public class PlanAccidentItem implements Serializable {
    public String happenDate;
    public String description;
    public String accidentItemsName;
    public String accidentScaleName;
    public float  deductscore;
}
