/*
 * Casts findViewById results to whatever type the caller assigns, so a wrong type fails where it
 * is assigned.
 */
package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.view.View;

@Deprecated
public class ZUFinder {

	@Deprecated
	public static <T> T findViewById(View view, int viewId) {
		return (T) view.findViewById(viewId);
	}

	@Deprecated
	public static <T> T findViewById(Activity activity, int viewId){
		return (T) activity.findViewById(viewId);
	}

}
