package com.jh.news.news.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页底部菜单按钮：上面图标（android:src），下面文字（android:text），图标右上角可显示红点
 */
public class HomeButtonView extends LinearLayout {
	/**
	 * android:src and android:text are read by name from this namespace, so no custom styleable is
	 * needed.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private ImageView icon;
	private TextView label;
	private View point;

	public HomeButtonView(Context context) {
		this(context, null);
	}

	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		// Sizes are in dp scaled by hand: at density 2.0, 26 dp gives 52 px and 8 dp gives 16 px.
		float density = context.getResources().getDisplayMetrics().density;

		FrameLayout iconFrame = new FrameLayout(context);
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int iconSize = (int) (26 * density);
		iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
		point = new View(context);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		// The dot is a red oval shape, so no image resource is needed.
		point.setBackgroundDrawable(dot);
		int dotSize = (int) (8 * density);
		// Added after the icon, so it is drawn on top of it in the top-right corner.
		iconFrame.addView(point, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
		point.setVisibility(View.GONE);
		addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		label = new TextView(context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		label.setGravity(Gravity.CENTER);
		label.setSingleLine(true);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		if (attrs != null) {
			// 0 means the attribute is absent or is not a resource reference.
			int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
			if (src != 0) {
				icon.setImageResource(src);
			}
			// A resource id wins; otherwise a literal string from the XML is used.
			int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
			if (textRes != 0) {
				label.setText(textRes);
			} else {
				String text = attrs.getAttributeValue(ANDROID_NS, "text");
				if (text != null) {
					label.setText(text);
				}
			}
		}
	}

	public void setText(String text) {
		label.setText(text);
	}

	/** 红点的可见性：View.VISIBLE/GONE */
	public void setVisiblePoint(int visibility) {
		point.setVisibility(visibility);
	}
}
