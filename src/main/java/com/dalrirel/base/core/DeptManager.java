/*
 * Groups everyone from PersonManager into departments by deptId, skipping excluded ids. It returns
 * a list with the current user's department first and the rest in HashMap order. The result is a
 * shared field that each load clears and rebuilds, so callers receive the same list object every
 * time.
 */
package com.dalrirel.base.core;

import com.dalrirel.base.bean.Dept;
import com.dalrirel.base.bean.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeptManager {

    public final static DeptManager instance = new DeptManager();

    private List<Dept> mList = new ArrayList<>();

    public final static DeptManager getInstance() {
        return instance;
    }

    public List<Dept> loadAllDept() {
        return loadAllDept(null);
    }

    public List<Dept> loadAllDept(ArrayList<Integer> exclude) {
        List<Person> persons = PersonManager.getInstance().getAllPerson();
        proccessPerson(persons, exclude);
        return mList;
    }


    protected void proccessPerson(List<Person> list, ArrayList<Integer> excludeList) {
        mList.clear();

        HashMap<Integer, Dept> map = new HashMap<>();
        // Each matched id is removed from the caller's list, so an id drops at most one person and
        // the list empties as matches are found. For example, exclude [3, 5] with people 1, 3 and
        // 5 keeps only person 1 and leaves the exclude list empty.
        int excludeSize = excludeList == null ? 0 : excludeList.size();
        for (Person p : list) {
            boolean isExitsInExcludeList = false;
            if (excludeList != null && excludeSize > 0) {
                for (int i = 0; i < excludeSize; i++) {
                    if (p.id == excludeList.get(i)) {
                        isExitsInExcludeList = true;
                        excludeList.remove(i);
                        excludeSize--;
                        break;
                    }
                }
            }
            if (isExitsInExcludeList) {
                continue;
            }
            Dept dept = map.get(p.deptId);
            if (dept == null) {
                dept = new Dept();
                dept.deptId = p.deptId;
                dept.deptName = p.deptName;
                dept.mMember = new ArrayList<>();
                map.put(p.deptId, dept);
            }
            dept.mMember.add(p);
            dept.deptMemberCount++;
        }
        // The user's department is taken out of the map first so that addAll does not add it a
        // second time.
        Dept dept = map.remove(User.getInstance().deptId);
        mList.add(dept);
        mList.addAll(map.values());
    }

    public interface OnDeptLoadLinstener {

        void onDeptLoad(List<Dept> list);

        void onDeptLoadFailure(Exception e);
    }

}
