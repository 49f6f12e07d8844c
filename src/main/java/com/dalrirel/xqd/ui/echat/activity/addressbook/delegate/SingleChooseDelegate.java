/*
 * Single-choice picker that, instead of opening a chat, hides the soft keyboard and returns the
 * tapped person in the "person" extra with RESULT_OK before finishing.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.utils.Utils;

import java.io.Serializable;

public class SingleChooseDelegate extends DefaultSingleChooseDelegate implements Serializable {

    @Override
    public void onItemClick(AddressBookActivity act, int position, Person item) {
        Utils.hideSoftKeyboard(act);
        Intent result = new Intent();
        result.putExtra("person", item);
        act.setResult(Activity.RESULT_OK, result);
        act.finish();
    }

}
