/*
 * Serializable department record holding id, name, member count and member list, compared by
 * deptId alone.
 */
package com.dalrirel.base.bean;

import java.io.Serializable;
import java.util.List;

public class Dept implements Serializable {
    public int deptId;
    public int deptMemberCount;
    public String deptName;
    public List<Person> mMember;

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null && getClass() == obj.getClass()) {
                return this.deptId == ((Dept) obj).deptId;
            } else {
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Returns deptId, so equal departments, which share a deptId, hash alike.
     */
    public int hashCode() {
        return this.deptId;
    }
}
