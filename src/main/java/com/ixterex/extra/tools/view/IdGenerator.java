/*
 * Gives views ids from View.generateViewId, which avoids clashing with resource-defined ids.
 */
package com.ixterex.extra.tools.view;

import android.view.View;

public final class IdGenerator {

	/**
	 * A view id no other view of the app uses.
	 */
	public static int nextId() {
		return View.generateViewId();
	}
}
