package com.elraria.sepoor.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

public class Utils {

	/**
	 * Writes a log line tagged with the simple name of the caller's class; a Class may be passed
	 * instead of an instance.
	 */
	public static void logger(Object caller, int priority, String message) {
		Class<?> c = caller instanceof Class ? (Class<?>) caller : caller.getClass();
		Log.println(priority, c.getSimpleName(), String.valueOf(message));
	}

	/**
	 * Tints the status and navigation bars half transparent. The window still lays its content out
	 * below the action bar and clear of both bars.
	 */
	public static void setTranslucentEffect(Activity activity) {
		activity.getWindow().setStatusBarColor(Color.argb(128, 0, 0, 0));
		activity.getWindow().setNavigationBarColor(Color.argb(128, 0, 0, 0));
	}

	/**
	 * Adds the system bars' insets that reach the view to its own padding, so a list whose padding
	 * is not clipped can scroll under a bar and still end clear of it.
	 */
	public static void setInsetsAll(Activity activity, View view) {
		final int left = view.getPaddingLeft();
		final int top = view.getPaddingTop();
		final int right = view.getPaddingRight();
		final int bottom = view.getPaddingBottom();
		view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				v.setPadding(left + insets.getSystemWindowInsetLeft(), top + insets.getSystemWindowInsetTop(),
						right + insets.getSystemWindowInsetRight(), bottom + insets.getSystemWindowInsetBottom());
				return insets;
			}
		});
		view.requestApplyInsets();
	}
}
