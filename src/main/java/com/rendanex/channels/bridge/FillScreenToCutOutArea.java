/*
 * Lets an activity's window extend into the display cutout and tracks how deep the cutout is.
 * fillScreen sets the window's cutout mode and installs an insets listener. From then on, each
 * inset dispatch rewrites one static value, which getCutoutAreaWidth reads.
 */
package com.rendanex.channels.bridge;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets the game draw into the display cutout (API 28+) and records the cutout's size.
 */
public class FillScreenToCutOutArea {

	/**
	 * Static, so it is shared by every activity and holds whatever the last inset dispatch
	 * reported. It stays 0 until the listener has run, and it is always 0 below API 28.
	 */
	private static int cutoutAreaWidth = 0;

	public static void fillScreen(Activity activity) {
		// Below API 28 neither the cutout mode nor DisplayCutout exists, so nothing is installed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return;
		}
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// SHORT_EDGES lets content extend into a cutout on the short edges in both orientations.
		lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		window.setAttributes(lp);
		window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				// The cutout's depth on the edge it sits on, whatever the orientation.
				DisplayCutout cutout = insets.getDisplayCutout();
				// Example: safe insets top 0, left 0, right 88 give max(0, max(0, 88)) = 88. A
				// dispatch without a cutout resets the value to 0.
				cutoutAreaWidth = cutout == null ? 0 : Math.max(cutout.getSafeInsetTop(),
						Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
				// Passes the insets on to the view's default handling, so installing this listener
				// does not stop the decor view from applying them.
				return v.onApplyWindowInsets(insets);
			}
		});
	}

	public static int getCutoutAreaWidth() {
		return cutoutAreaWidth;
	}
}
