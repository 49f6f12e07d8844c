/*
 * Multi-select address book setup for removing people from a group. On the right action it passes
 * the stored group id and the selected people to the activity's delete-member handling.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import java.io.Serializable;
import java.util.List;

public class DelGroupMemberDelegate extends DefaultMutileSelectDelegate implements Serializable {

    private int mGroupId;

    public DelGroupMemberDelegate(int groupId) {
        mGroupId = groupId;
    }

    @Override
    public boolean onRightActionClick(AddressBookActivity act, List<Person> select) {
        act.delGroupMemberMode(mGroupId, select);
        return true;
    }
}
