/*
 * EditText subclass with only the inflation constructor, so code cannot build it from a Context
 * alone.
 */
package com.galrolix.cardgame.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HSEditText extends EditText {

	public HSEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
