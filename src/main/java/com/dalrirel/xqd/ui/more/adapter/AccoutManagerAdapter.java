/*
 * Renders one row per stored account bundle, showing the user's picture, company name and account
 * name. It marks the row that matches the signed-in user under the active configuration.
 */
package com.dalrirel.xqd.ui.more.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.AccoutManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;

public class AccoutManagerAdapter extends SuperBaseAdapter<AccoutManager.AccoutBunle> {

	public AccoutManagerAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list supplies one, and inflates a fresh layout only when
		// convertView is null.
		ViewGroup view = (ViewGroup) convertView;
		if (view == null) {
			view = (ViewGroup) mInflater.inflate(R.layout.item_accout_manage, null, false);
		}

		ImageView img = (ImageView) view.findViewById(R.id.user_img);
		TextView company = (TextView) view.findViewById(R.id.company);
		TextView accout = (TextView) view.findViewById(R.id.accout);
		View currentSelect = view.findViewById(R.id.isCurrentUser);

		AccoutManager.AccoutBunle item = getItem(position);
		IMG.display(item.user.PCBaseUrl +item.user.pictureUrl, img);
		company.setText(item.config.COMPANY_NAME);
		accout.setText(item.accout.userName);
		// The user id alone is not enough, because the same id can appear under another company's
		// configuration. The marker shows only when the id matches and CONFIG_IDENTIFY matches the
		// active Config too.
		if(item.user.id == User.getInstance().id && item.config.CONFIG_IDENTIFY.equals(Config.CONFIG_IDENTIFY)){
			currentSelect.setVisibility(View.VISIBLE);
		}else{
			currentSelect.setVisibility(View.GONE);
		}
		return view;
	}
}
