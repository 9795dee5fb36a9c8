/*
 * The constructor sets up a single-line marquee that repeats without end.
 */
package com.obvofen.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose marquee runs without focus.
 */
public class ScrollForeverTextView extends TextView {
	public ScrollForeverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A marquee runs only while the view is focused or selected, so answering true lets it scroll
	 * even when focus is elsewhere.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
