/*
 * Replacement for xUtils' ViewUtils, which injects an activity's views, resources and event
 * handlers into fields and methods marked with xUtils annotations. No class in this app carries
 * such an annotation, so for this code there is nothing to inject and inject does no work.
 */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

	public static void inject(Activity activity) {
		// No field or method of the app is annotated for injection: nothing to bind.
	}
}
