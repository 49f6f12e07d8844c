package com.dalrirel.base;

import android.app.Activity;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.BaseApplication;

/** The base and IM packages' own application, for tests that run them without the app's screens. */
public class TestApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		Config.init(this);
	}

	@Override
	public Activity getLastActivity() {
		return null;
	}

	@Override
	public void exitsAllActivity() {
	}
}
