/*
 * Sets up the address book for picking people to add to an existing group. It inherits the
 * multi-select setup and gives the stored group id to the activity when the right action is
 * clicked.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import java.io.Serializable;
import java.util.List;

public class AddGroupMembersDelegate extends DefaultMutileSelectDelegate implements Serializable {

    private int mGroupId;

    public AddGroupMembersDelegate(int groupId) {
        mGroupId = groupId;
    }

    @Override
    public boolean onRightActionClick(AddressBookActivity act, List<Person> select) {
        act.addGroupMemberMode(mGroupId);
        return true;
    }
}
