package com.dalrirel.xqd.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.echat.AnimationDrawableEx;

public class VoicePlayImageView extends ImageView {

	private AnimationDrawableEx mDrawable;

	public VoicePlayImageView(Context context) {
		super(context);
		init();
	}

	public VoicePlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoicePlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Three frames of 300 ms loop endlessly, a 900 ms cycle.
	 */
	private void init() {
		Resources res = getResources();
		mDrawable = new AnimationDrawableEx();
		mDrawable.addFrame(res.getDrawable(R.mipmap.ico_voice_play1), 300);
		mDrawable.addFrame(res.getDrawable(R.mipmap.ico_voice_play2), 300);
		mDrawable.addFrame(res.getDrawable(R.mipmap.ico_voice_play3), 300);
		mDrawable.setOneShot(false);
		setImageDrawable(mDrawable);
	}

	/**
	 * A 180 degree rotation turns the icon to face the other way.
	 */
	public void setLeftStatus() {
		setRotation(180);
	}

	public void play() {
		mDrawable.start();
	}

	/**
	 * Resets to the first frame so the idle icon is always the same.
	 */
	public void stop() {
		mDrawable.stop();
		mDrawable.selectDrawable(0);
	}
}
