/*
 * Base setup for single-choice address book screens: filter bar and groups shown, multi-select and
 * department selection off, and the current user excluded. Tapping an item asks the activity to
 * open a chat with that person.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.bean.AddressBookDelegate;

import java.io.Serializable;

public class DefaultSingleChooseDelegate extends AddressBookDelegate implements Serializable {

    public DefaultSingleChooseDelegate() {
        showFilterBar(true);
        showMultipleSelectBar(false);
        multipleSelectable(false);
        showGroup(true);
        deptSelectable(false);
        excludeSelf();
        title("通讯录");
    }

    @Override
    public void onItemClick(AddressBookActivity act, int position, Person item) {
        act.chatWithPerson(item);
    }

}
