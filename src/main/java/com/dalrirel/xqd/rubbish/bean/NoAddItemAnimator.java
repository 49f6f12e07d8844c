/*
 * DefaultItemAnimator subclass that adds no behaviour of its own, so it animates exactly as the
 * default animator does.
 */
package com.dalrirel.xqd.rubbish.bean;

import android.support.v7.widget.DefaultItemAnimator;

public class NoAddItemAnimator extends DefaultItemAnimator{
}
