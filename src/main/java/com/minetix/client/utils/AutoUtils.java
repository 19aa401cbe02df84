/*
 * Walks the view tree from the content view down. It multiplies every explicit layout width and
 * height, and every TextView's text size, by the screen width divided by 720. On a 1080 px wide
 * screen the factor is 1.5, so a view 100 px wide becomes 150 px.
 */
package com.minetix.client.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Scales view sizes and text sizes, given in px for a screen 720 px wide, to the screen's width. */
public class AutoUtils {

	public static void auto(Activity activity) {
		View content = activity.findViewById(android.R.id.content);
		auto(content, content.getResources().getDisplayMetrics().widthPixels / 720f);
	}

	private static void auto(View view, float scale) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep their
		// meaning.
		if (params.width > 0) {
			params.width = Math.round(params.width * scale);
		}
		if (params.height > 0) {
			params.height = Math.round(params.height * scale);
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// getTextSize returns pixels, so the scaled size is set back in px rather than sp.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				auto(group.getChildAt(i), scale);
			}
		}
	}
}
