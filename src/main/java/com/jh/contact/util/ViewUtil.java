package com.jh.contact.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 视图辅助：让TextView中的链接可以点击
 */
public class ViewUtil {

	private static ViewUtil instance;

	/**
	 * Holds no state, so one instance can serve any number of TextViews.
	 */
	private final View.OnTouchListener linkedTextViewListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Only DOWN and UP are handled. DOWN must return true on a link, or the UP is never
			// delivered.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			if (!(v instanceof TextView)) {
				return false;
			}
			TextView textView = (TextView) v;
			CharSequence text = textView.getText();
			Layout layout = textView.getLayout();
			if (!(text instanceof Spanned) || layout == null) {
				return false;
			}
			// Moves the touch point into layout coordinates by removing the padding and adding the
			// scroll.
			int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
			int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
			if (links.length == 0) {
				return false;
			}
			// The click fires only on UP; DOWN on a link is consumed without acting.
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(textView);
			}
			// Consuming the touch keeps the TextView's own handling from running for link touches.
			return true;
		}
	};

	private ViewUtil() {
	}

	public static synchronized ViewUtil getInstance() {
		if (instance == null) {
			instance = new ViewUtil();
		}
		return instance;
	}

	public View.OnTouchListener getLinkedTextViewListener() {
		return linkedTextViewListener;
	}
}
