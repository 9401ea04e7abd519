// Stand-in for the Facebook SDK's helpers (com.facebook.android.Util): only parseJson.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * Parses a Graph API answer; an answer carrying "error" is thrown as a FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare true or false answer gets no special case here, so JSONObject throws on it,
		// whereas the SDK turns true into an object and false into a FacebookError.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
