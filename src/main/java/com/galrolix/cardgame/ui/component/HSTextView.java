package com.galrolix.cardgame.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HSTextView extends TextView {

	public HSTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public HSTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after the attributes are applied, so the placeholder only fills a view that the
		// layout gave no text.
		if (this.getText().length() == 0) {
			this.setText("WAEV Text View");
		}
	}

	public HSTextView(Context context) {
		super(context);
	}

}
