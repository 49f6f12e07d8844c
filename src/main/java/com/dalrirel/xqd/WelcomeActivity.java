/*
 * Splash screen: if a user is logged in, their icon is preloaded into memory; a patch check is
 * started, and after 2400 ms MainActivity opens and this screen finishes.
 */
package com.dalrirel.xqd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.base.core.patch.PatchManager;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (User.getInstance().isLogin()) {
			Person p = PersonManager.getInstance().getTargetIdPerson(User.getInstance().id);
			if (p != null) {
				IMG.loadUserIcoInMemory(p.pictureUrl);
			}
		}
		findViewById(android.R.id.content).postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the splash was closed during the delay, MainActivity is not launched.
				if (!isFinishing()) {
					startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
					finish();
				}
			}
		}, 2400);
		PatchManager.getInstance().checkForPatch();
	}
}
