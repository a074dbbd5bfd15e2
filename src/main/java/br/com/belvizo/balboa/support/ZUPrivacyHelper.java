package br.com.belvizo.balboa.support;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ZUPrivacyHelper {

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static final String ADSERVICEURL = "https://adservice.google.com/getconfig/pubvendors";

	/**
	 * Starts true. A later response overwrites it.
	 */
	private boolean isRequestInEEA = true;

	public static ZUPrivacyHelper getInstance() {
		return ZUPrivacyHelper.Singleton.INSTANCE;
	}

	/**
	 * Every call sends a new request. The callback arrives later, so the value returned can come
	 * from an earlier call's response.
	 */
	public boolean isRequestInEEA() {
		client.get(ADSERVICEURL,null, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				//in case of any error in request we will assume that the request
				//was made from within the EEA or from an unknown EEA location
				isRequestInEEA = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					isRequestInEEA = response.getBoolean("is_request_in_eea_or_unknown");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Until an answer arrives the request counts as made from within the EEA.
		return isRequestInEEA;
	}

	private static class Singleton {
		private static final ZUPrivacyHelper INSTANCE = new ZUPrivacyHelper();
	}
}
