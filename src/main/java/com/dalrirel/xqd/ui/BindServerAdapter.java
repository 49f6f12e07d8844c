/*
 * Adapter that shows each saved server config by company name. It marks the one whose
 * CONFIG_IDENTIFY matches the active Config.
 */
package com.dalrirel.xqd.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;

public class BindServerAdapter extends SuperBaseAdapter<Config.SimpleConfig> {
    public BindServerAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when no recycled view is passed in.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_bind_server, null, false);
        }
        Config.SimpleConfig sc = getItem(position);
        View isCurrent = view.findViewById(R.id.isCurrentUser);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(sc.COMPANY_NAME);
        // Visibility is set in both branches because a recycled row may still show the marker from
        // another config.
        if (Config.CONFIG_IDENTIFY.equals(sc.CONFIG_IDENTIFY)) {
            isCurrent.setVisibility(View.VISIBLE);
        } else {
            isCurrent.setVisibility(View.GONE);
        }
        return view;
    }
}
