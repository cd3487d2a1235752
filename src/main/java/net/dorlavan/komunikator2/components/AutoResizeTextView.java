/*
 * Finds the largest text size at which the text fits the view's inner box, counting down in
 * 1-pixel steps from the size captured in the constructor and never going below MIN_TEXT_SIZE. A
 * size fits when a StaticLayout wrapped at the inner width is no taller than the inner height.
 * Because the starting size is fixed once, a shorter text can grow back after a longer one shrank
 * it.
 */
package net.dorlavan.komunikator2.components;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size it was given, until it fits its box.
 */
public class AutoResizeTextView extends TextView {
	public static final float MIN_TEXT_SIZE = 8;

	private float m_maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_maxTextSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0 || getText().length() == 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = m_maxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && textHeight(paint, width) > height) {
			size -= 1;
			paint.setTextSize(size);
		}
		// setTextSize requests a new layout, so skipping an unchanged size keeps onLayout from
		// running again and again.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private int textHeight(TextPaint paint, int width) {
		return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getHeight();
	}
}
