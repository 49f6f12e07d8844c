/*
 * Backs the address book list, in which section headers (DeptCategory), chat groups and people
 * share one data list and each kind gets its own row layout. The delegate controls header styling
 * and multi-select, and it supplies ids of locked, preselected people. filter rebuilds the visible
 * list from a saved full copy. It removes entries that don't match, then inserts headers again
 * wherever the department changes.
 */
package com.dalrirel.xqd.ui.echat.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SelectableAdapter;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.echat.ChatGroupIcoLoader;
import com.dalrirel.xqd.ui.echat.bean.AddressBookDelegate;
import com.dalrirel.xqd.ui.echat.bean.DeptCategory;
import com.dalrirel.xqd.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddressBookAdapter extends SelectableAdapter<Person> {

    private View.OnClickListener mListener;
    /**
     * People shown as already selected and locked, built from the delegate's fixselectArray; null
     * when the delegate gives none.
     */
    private Set<Person> mFixSelect;
    private AddressBookDelegate mDelegate;

    public AddressBookAdapter(Activity ctx) {
        super(ctx);
    }

    /**
     * Must be called before rows are drawn, since getView and the selection callbacks dereference
     * mDelegate.
     */
    public void setAddressBookDelegate(AddressBookDelegate delegate) {
        mDelegate = delegate;
        if (mDelegate.fixselectArray() != null) {
            mFixSelect = new HashSet<>();
            mFixSelect.addAll(Utils.getPersonListByIds(mDelegate.fixselectArray()));
        }
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;
        Person p = getItem(position);
        if (getItemViewType(position) == 0) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_address_book_section_category, null);
                if (mDelegate.isOnlyDeptShow()) {
                    view.findViewById(R.id.section).setBackgroundResource(R.drawable.generally_btn_press_status_white);
                }
            }
            // The first header drops its top spacing; later headers keep it to separate sections.
            if (position == 0) {
                view.findViewById(R.id.space1).setVisibility(View.GONE);
                view.findViewById(R.id.space3).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.space1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.space3).setVisibility(View.VISIBLE);
            }
            if (mDelegate.isOnlyDeptShow()) {
                view.findViewById(R.id.space1).setVisibility(View.GONE);
            }
            // The header for the current user's own department gets a marker appended to its name.
            if (p.deptId == User.getInstance().deptId) {
                ((TextView) view.findViewById(R.id.section)).setText(String.format("%s (我的部门)", p.name));
            } else {
                ((TextView) view.findViewById(R.id.section)).setText(p.name);
            }
        } else if (getItemViewType(position) == 1) {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_address_book_group, null);
            }
            ChatGroup gp = (ChatGroup) p;
            ImageView img = (ImageView) view.findViewById(R.id.ico);
            ChatGroupIcoLoader.loadGroupIco(img, gp);
            ((TextView) view.findViewById(R.id.name)).setText(gp.name);

            // The divider is hidden on a row directly above a section header; the final row always
            // shows it.
            if ((getCount() - 1 != position) && ((getItemViewType(position + 1) == 0))) {
                view.findViewById(R.id.cut).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.cut).setVisibility(View.VISIBLE);
            }
        } else {
            if (view == null) {
                view = mInflater.inflate(R.layout.item_address_book_preson, null);
            }
            ((TextView) view.findViewById(R.id.name)).setText(p.name);
            ((TextView) view.findViewById(R.id.position)).setText(p.tpositionName);

            View phone = view.findViewById(R.id.phone);
            // The phone number rides in the view's tag so the one shared click listener can tell
            // which number was tapped.
            phone.setTag(p.phone);
            phone.setOnClickListener(mListener);

            ImageView img = (ImageView) view.findViewById(R.id.ico);
            IMG.displayUserIco(p.pictureUrl, img);

            if ((getCount() - 1 != position) && ((getItemViewType(position + 1) == 0))) {
                view.findViewById(R.id.cut).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.cut).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void filter(Object constraint, SuperBaseAdapter.Filter<Person> filterClass) {
        // mCopy keeps the full list, captured on the first filter call. Each call restarts from
        // it, so the constraint can be narrowed or widened.
        if (mCopy.isEmpty()) {
            mCopy.addAll(mData);
        }
        mData.clear();
        mData.addAll(mCopy);

        List<Integer> needDel = new ArrayList<>();
        boolean hasGroup = false;
        DeptCategory lastGroup = null;
        for (int i = 0, count = mData.size(); i < count; i++) {

            Person p = mData.get(i);

            boolean isContaint = filterClass.onComare(constraint, p);

            // When a header matches, the inner loop moves i to the last entry before the next
            // header, keeping that whole section. Example: [A, p1, p2, B] with A matching ends
            // with i=2, so the outer loop next checks B. If there is no later header, i becomes
            // the last index.
            if (isContaint) {
                // a matching section keeps all of its entries up to the next section
                if (p instanceof DeptCategory) {
                    for (int j = i + 1; j < count; j++) {
                        i = j;
                        Person p1 = mData.get(j);
                        if (p1 instanceof DeptCategory) {
                            i -= 1;
                            break;
                        }
                    }
                }
                continue;
            } else if (hasGroup && lastGroup.id == 0
                    && p instanceof ChatGroup) {
                continue;
            } else if (hasGroup && lastGroup.deptId == p.id
                    && !(p instanceof DeptCategory)) {
                continue;
            }

            // Index of an entry that did not match, to be removed below.
            needDel.add(i);
        }

        // Removing from the highest index down keeps the lower recorded indices valid. intValue
        // selects remove(int) rather than remove(Object).
        for (int i = needDel.size() - 1; i >= 0; i--) {
            mData.remove(needDel.get(i).intValue());
        }

        // re-insert section headers in front of the remaining entries
        while (!mData.isEmpty()) {
            // One entry left: a group gets the group header and a person gets their department's
            // header. A lone header gets nothing.
            if (mData.size() == 1 && !hasGroup) {
                Person last = mData.get(0);
                if (last instanceof ChatGroup) {
                    mData.add(0, new DeptCategory("我的群聊", 0));
                } else if (!(last instanceof DeptCategory)) {
                    mData.add(0, new DeptCategory(last.deptName, last.deptId));
                }
                break;
            }

            int count = mData.size();
            Person lastPerson = mData.get(mData.size() - 1);
            // Walks backward, comparing each entry with the one after it. Inserting at i+1 never
            // shifts indices at or below i, so the walk stays correct.
            for (int i = count - 2; i >= 0; i--) {
                Person curPerson = mData.get(i);

                // On reaching a chat group while the list has no leading header, it gives the
                // following person a department header if needed, puts the group header at the
                // front and stops walking.
                if (curPerson instanceof ChatGroup && !(mData.get(0) instanceof DeptCategory)) {
                    if (!(lastPerson instanceof ChatGroup) && !(lastPerson instanceof DeptCategory)) {
                        mData.add(i + 1, new DeptCategory(lastPerson.deptName, lastPerson.deptId));
                    }
                    mData.add(0, new DeptCategory("我的群聊", 0));
                    break;
                }

                // Pairs that involve a header are skipped, so no second header is inserted beside
                // an existing one.
                if (curPerson instanceof DeptCategory || lastPerson instanceof DeptCategory) {
                    lastPerson = curPerson;
                    continue;
                }

                // A department change between neighbours inserts the later person's header between
                // them. For example, [a(d1), b(d2)] becomes [a, H(d2), b]. mData.get(i) is still
                // curPerson because the insert went after i.
                if (curPerson.deptId != lastPerson.deptId && !(curPerson instanceof DeptCategory)) {
                    mData.add(i + 1, new DeptCategory(lastPerson.deptName, lastPerson.deptId));
                    lastPerson = mData.get(i);
                } else {
                    lastPerson = curPerson;
                }
            }

            // The first entry gets its own header if it lacks one. Continuing the example, the
            // result is [H(d1), a, H(d2), b].
            if (!(mData.get(0) instanceof DeptCategory)) {
                Person p = mData.get(0);
                mData.add(0, new DeptCategory(p.deptName, p.deptId));
            }
            break;
        }

        notifyDataSetChanged();
    }

    @Override
    public void onItemSelectStateChange(boolean changeToSelect, int position, Person data, View convertView) {
        // Only person rows have a checkbox. Locked people always show as checked with the disabled
        // icon, whatever changeToSelect is.
        if (getItemViewType(position) == 2) {
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.select);
            if (mFixSelect != null && mFixSelect.contains(data)) {
                cb.setVisibility(View.VISIBLE);
                cb.setChecked(true);
                cb.setButtonDrawable(R.mipmap.ico_check_unable);
            } else if (mDelegate.isMultipleSelectable()) {
                cb.setVisibility(View.VISIBLE);
                cb.setChecked(changeToSelect);
                cb.setButtonDrawable(R.drawable.ico_createmuc);
            } else {
                cb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean handleItemClick(Person data) {
        // Locked entries ignore clicks and return false, so the base selection handling never
        // changes them.
        if (mFixSelect != null && mFixSelect.contains(data)) {
            return false;
        }
        return super.handleItemClick(data);
    }

    public void setOnPhoneClickListener(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values 0, 1 and 2 returned by getItemViewType.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Person person = getItem(position);
        // 0 means section header, 1 chat group and 2 person. getView and onItemSelectStateChange
        // branch on these values.
        return (person instanceof DeptCategory) ? 0 : ((person instanceof ChatGroup) ? 1 : 2);
    }

}
