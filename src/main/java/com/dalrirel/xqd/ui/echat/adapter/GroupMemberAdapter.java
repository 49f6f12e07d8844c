/*
 * Shows group members as an icon grid capped at twelve tiles, where the last one or two tiles are
 * actions rather than people. setData trims the member list and appends an add tile, plus a delete
 * tile when the viewer is the owner. getView draws those action tiles from fixed drawables and
 * draws real members from their picture URL and name.
 */
package com.dalrirel.xqd.ui.echat.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.echat.bean.AddMember;
import com.dalrirel.xqd.ui.echat.bean.DeleteMember;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends SuperBaseAdapter<Person> {
    private boolean isOwner;

    public GroupMemberAdapter(Activity context) {
        super(context);
    }

    /**
     * Must be called before setData, because setData reads isOwner to pick the cap and the tiles.
     */
    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.item_chat_group_detail_user_ico, null, false);
        ImageView img = (ImageView) view.getChildAt(0);
        TextView name = (TextView) view.getChildAt(1);
        Person person = getItem(position);
        if (person instanceof AddMember) {
            img.setImageResource(R.drawable.bg_group_add_person);
            name.setText("");
        } else if (person instanceof DeleteMember) {
            img.setImageResource(R.drawable.bg_group_delete_person);
            name.setText("");
        } else {
            IMG.displayUserIco(person.pictureUrl, img);
            name.setText(person.name);
        }
        return view;
    }

    public void setData(List<Person> list) {
        List<Person> data = new ArrayList<>();
        data.addAll(list);
        // Owners get 12 - 2 = 10 members plus the add and delete tiles, and others get 12 - 1 = 11
        // members plus the add tile, so the grid never holds more than 12 entries. Extra members
        // are dropped from the end of the copy, not from the caller's list.
        int max = 12 - (this.isOwner ? 2 : 1);
        while (data.size() > max) {
            data.remove(data.size() - 1);
        }
        if (this.isOwner) {
            data.add(new AddMember());
            data.add(new DeleteMember());
        } else {
            data.add(new AddMember());
        }
        super.setData(data);
    }
}
