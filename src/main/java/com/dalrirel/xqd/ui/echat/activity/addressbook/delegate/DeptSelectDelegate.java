/*
 * Turns the single-choice address book into a department picker that shows only departments and
 * allows choosing them. Tapping an entry returns it to the caller and closes the screen.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook.delegate;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

public class DeptSelectDelegate extends DefaultSingleChooseDelegate {

    /**
     * The superclass constructor runs first, so these calls replace its group,
     * department-selection and self-exclusion settings.
     */
    public DeptSelectDelegate() {
        title("选择部门");
        showGroup(false);
        deptSelectable(true);
        onlyDeptShow(true);
        notExcludeSelf();
    }

    @Override
    public void onItemClick(AddressBookActivity act, int position, Person item) {
        Intent result = new Intent();
        result.putExtra("person", item);
        act.setResult(Activity.RESULT_OK, result);
        act.finish();
    }

}
