package com.dalrirel.xqd.rubbish;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks do nothing until overridden.
 */
public abstract class SimpleAnimaListener extends AnimatorListenerAdapter {
}
