/*
 * Reuses the multi-select address book setup; on the right action it calls the activity's
 * createMuc, ignores the passed selection and returns false.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import java.util.List;

public class CreateMucDelegate extends DefaultMutileSelectDelegate {

    @Override
    public boolean onRightActionClick(AddressBookActivity act, List<Person> select) {
        act.createMuc();
        return false;
    }
}
