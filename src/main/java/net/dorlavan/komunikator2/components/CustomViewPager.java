/*
 * A single flag, set through setPagingEnabled, gates both touch hooks. When it is false the pager
 * neither intercepts touches from its children nor handles them itself, and the short-circuit
 * keeps the event from ever reaching the superclass.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages can still be changed from code.
 */
public class CustomViewPager extends ViewPager {
	private boolean m_pagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		m_pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return m_pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
