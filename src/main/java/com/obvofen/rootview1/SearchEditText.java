/*
 * Behaves as a plain EditText; its two-argument constructor lets it be inflated from XML.
 */
package com.obvofen.rootview1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The channel list's search box.
 */
public class SearchEditText extends EditText {
	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
