/*
 * Configures the address book screen: each chained setter stores one display or selection option
 * and returns the same object, and the getters read those options back, with flags defaulting to
 * false and the title to null. Three id lists (fixed selections, ids to show, ids to exclude) are
 * created lazily by private helpers on first write. The two click hooks do nothing by default and
 * can be overridden by subclasses.
 */
package com.dalrirel.xqd.ui.echat.bean;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.User;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录页面的配置，通过链式调用设置显示与选择方式
 */
public class AddressBookDelegate implements Serializable {

    private boolean onlyDeptShow;
    /**
     * These three id lists stay null until a setter or exclude call creates them through the lazy
     * helpers below, so the public accessors can return null.
     */
    private ArrayList<Integer> onlyShowIds;
    private ArrayList<Integer> excludeIds;
    private ArrayList<Integer> fixselectIds;
    private boolean showFilterBar;
    private boolean showMultipleSelectBar;
    private boolean showGroup;
    private boolean multipleSelectable;
    private boolean deptSelectable;
    private String title;

    /**
     * 仅显示部门列表
     */
    public AddressBookDelegate onlyDeptShow(boolean onlyDeptSelect) {
        this.onlyDeptShow = onlyDeptSelect;
        return this;
    }

    public boolean isOnlyDeptShow() {
        return onlyDeptShow;
    }

    /**
     * 固定选中的Id，传入{@code null}则清空
     */
    public AddressBookDelegate fixselectIds(ArrayList<Integer> arrays) {
        // Contents are replaced in place. Passing null still creates the list and leaves it empty,
        // so fixselectArray then returns an empty list, not null.
        getFixselectIds().clear();
        if (arrays != null) {
            getFixselectIds().addAll(arrays);
        }
        return this;
    }

    public ArrayList<Integer> fixselectArray() {
        return fixselectIds;
    }

    /**
     * 仅显示这些Id，传入{@code null}则清空
     */
    public AddressBookDelegate onlyShowIds(ArrayList<Integer> arrays) {
        // Same rule as fixselectIds: the list is replaced in place, and null leaves it empty but
        // created.
        getOnlyShowIdsArray().clear();
        if (arrays != null) {
            getOnlyShowIdsArray().addAll(arrays);
        }
        return this;
    }

    public ArrayList<Integer> onlyshowArray() {
        return onlyShowIds;
    }

    public AddressBookDelegate showFilterBar(boolean showFilterBar) {
        this.showFilterBar = showFilterBar;
        return this;
    }

    public boolean isShowFilterBar() {
        return showFilterBar;
    }

    public AddressBookDelegate showMultipleSelectBar(boolean showMultipleSelectBar) {
        this.showMultipleSelectBar = showMultipleSelectBar;
        return this;
    }

    public boolean isShowMultipleSelectBar() {
        return showMultipleSelectBar;
    }

    public AddressBookDelegate showGroup(boolean show) {
        this.showGroup = show;
        return this;
    }

    public boolean isShowGroup() {
        return showGroup;
    }

    /**
     * 是否允许多选
     */
    public AddressBookDelegate multipleSelectable(boolean selectable) {
        this.multipleSelectable = selectable;
        return this;
    }

    public boolean isMultipleSelectable() {
        return multipleSelectable;
    }

    /**
     * 为{@code true}则部门可以选择
     */
    public AddressBookDelegate deptSelectable(boolean selectable) {
        this.deptSelectable = selectable;
        return this;
    }

    public boolean isDeptSelectable() {
        return deptSelectable;
    }

    public AddressBookDelegate title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Default hook ignores its arguments; a subclass overrides it to react to a tapped entry.
     */
    public void onItemClick(AddressBookActivity act, int position, Person person) {
    }

    /**
     * Returns false by default without using its arguments; subclasses can override it.
     */
    public boolean onRightActionClick(AddressBookActivity act, List<Person> personList) {
        return false;
    }

    public AddressBookDelegate notExcludeSelf() {
        if (excludeIds != null) {
            // The Integer cast selects remove(Object), so the id is removed by value rather than
            // used as a list index. Only the first occurrence goes, so calling excludeSelf twice
            // leaves one copy behind.
            getExcludeIdsArray().remove((Integer) User.getInstance().id);
        }
        return this;
    }

    public AddressBookDelegate excludeSelf() {
        getExcludeIdsArray().add(User.getInstance().id);
        return this;
    }

    /**
     * An explicit null array is ignored. Each id is appended, so repeated ids stay as duplicates.
     */
    public AddressBookDelegate excludeAll(int... deptIds) {
        if (deptIds != null) {
            for (int id : deptIds) {
                excludeId(id);
            }
        }
        return this;
    }

    public AddressBookDelegate excludeId(int deptId) {
        getExcludeIdsArray().add(deptId);
        return this;
    }

    public ArrayList<Integer> excludeArrays() {
        return excludeIds;
    }

    private ArrayList<Integer> getExcludeIdsArray() {
        if (excludeIds == null) {
            excludeIds = new ArrayList<>();
        }
        return excludeIds;
    }

    private ArrayList<Integer> getOnlyShowIdsArray() {
        if (onlyShowIds == null) {
            onlyShowIds = new ArrayList<>();
        }
        return onlyShowIds;
    }

    private ArrayList<Integer> getFixselectIds() {
        if (fixselectIds == null) {
            fixselectIds = new ArrayList<>();
        }
        return fixselectIds;
    }
}
