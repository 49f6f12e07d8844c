/*
 * Person subclass whose constructor stores a section label as name and an id as deptId.
 */
package com.dalrirel.xqd.ui.echat.bean;

import com.dalrirel.base.bean.Person;

public class DeptCategory extends Person {

    public DeptCategory(String section, int id) {
        name = section;
        deptId = id;
    }
}
