package com.dramero.louyu.zoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * A hack to mute SDK level requirement.
 *
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * Callers must check for API level 16, which postOnAnimation needs.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
