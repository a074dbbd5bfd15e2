package br.com.belvizo.balboa.support;

import android.widget.Toast;

import br.com.belvizo.balboa.ZUApplication;

/**
 * Shows a short toast through the application context, so no activity is needed.
 */
public class ZUUIHelper {

	public static void showToast(String message) {
		Toast.makeText(ZUApplication.getContext(), message, Toast.LENGTH_SHORT).show();
	}

}
