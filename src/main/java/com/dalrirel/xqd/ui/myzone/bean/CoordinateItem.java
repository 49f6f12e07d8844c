/*
 * A plan item that also carries a user id and user name.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class CoordinateItem extends PlanItem implements Serializable {
    public int userId;
    public String userName;
}
