package com.galvovex.fbncoursierapp.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A Volley request whose answer is a JSON object; the signature travels in the URL (founderbn).
 */
public class SignJsonRequest extends JsonObjectRequest {
	public SignJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
}
