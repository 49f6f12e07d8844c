/*
 * Multi-person picker: on the right action it returns the selected people to the caller as two
 * parallel lists, ids and names, then closes the address book.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MutilPersonSelectDelegate extends DefaultMutileSelectDelegate implements Serializable {

    public MutilPersonSelectDelegate() {
        title("通讯录");
    }

    @Override
    public boolean onRightActionClick(AddressBookActivity act, List<Person> select) {

        // Both lists are filled in the same order, so index i in each describes the same person.
        // An empty selection gives two empty lists.
        ArrayList<Integer> ids = new ArrayList<>(select.size());
        ArrayList<String> names = new ArrayList<>(select.size());
        for (Person person : select) {
            ids.add(person.id);
            names.add(person.name);
        }

        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("ids", ids);
        intent.putStringArrayListExtra("names", names);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();

        return true;
    }
}
