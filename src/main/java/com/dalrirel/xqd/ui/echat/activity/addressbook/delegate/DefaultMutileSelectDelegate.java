/*
 * Base setup shared by the multi-select address book screens: filter bar hidden, selection bar
 * shown, groups hidden and the current user excluded. Tapping an item toggles its selection in the
 * adapter.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.bean.AddressBookDelegate;

public class DefaultMutileSelectDelegate extends AddressBookDelegate {

    public DefaultMutileSelectDelegate() {
        showFilterBar(false);
        showMultipleSelectBar(true);
        multipleSelectable(true);
        showGroup(false);
        excludeSelf();
        title("创建群聊");
    }

    @Override
    public void onItemClick(AddressBookActivity act, int position, Person item) {
        // The list view's position includes header views, so subtracting their count gives the
        // adapter's own index.
        act.getAdapter().onItemClick(position - act.getListView().getHeaderViewsCount());
    }


}
