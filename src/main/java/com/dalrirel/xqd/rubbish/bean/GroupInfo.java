/*
 * Serializable group data: an isOwner flag plus a list of members that each hold only an id.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;
import java.util.List;

public class GroupInfo implements Serializable {
    public boolean            isOwner;
    public List<SimplePerson> data;

    public static class SimplePerson implements Serializable {
        public int id;
    }
}
