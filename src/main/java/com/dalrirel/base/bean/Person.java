/*
 * Serializable contact record with department, job and contact fields, identified by id for
 * equality, hashing and its chat address.
 */
package com.dalrirel.base.bean;

import com.dalrirel.base.config.Config;

import java.io.Serializable;

public class Person implements Serializable {
    public int deptId;
    public String deptName;
    public int id;
    public String jobNumber;
    public String name;
    public String phone;
    public String pictureUrl;
    public int tpositionId;
    public String tpositionName;

    public Person() {
    }

    /**
     * With the default IM_SERVER_NAME, id 42 gives "42@exampleco".
     */
    public String getPersonJid() {
        return this.id + "@" + Config.IM_SERVER_NAME;
    }

    public boolean equals(Object o) {
        if (this != o) {
            // instanceof lets a subclass such as ChatGroup match a Person by this id alone.
            if (!(o instanceof Person)) {
                return false;
            }
            return this.id == ((Person) o).id;
        }
        return true;
    }

    public int hashCode() {
        return this.id;
    }
}
