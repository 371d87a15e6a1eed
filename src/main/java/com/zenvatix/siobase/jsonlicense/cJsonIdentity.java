/*
 * doInBackground posts an empty JSON object, sets Code from the reply and returns a cStructs.Data.
 * onPostExecute then passes Info, Code and that result to the listener, which must be set before
 * the task runs.
 */
package com.zenvatix.siobase.jsonlicense;

import android.content.Context;
import android.os.AsyncTask;

import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a session on the licence server (POST URL + "license/identity"); on the UI thread it
 * tells Successful with the session's loginCode in a cStructs.Data, or why not.
 */
public class cJsonIdentity extends AsyncTask<cJsonIdentity.cInfo, Void, Object> {

	public enum ResultCode {
		Successful, Error, Timeout
	}

	public interface OnTaskCompleted {
		void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado);
	}

	public class cInfo {
	}

	public Context theContext;
	private OnTaskCompleted Listener;
	private cInfo Info;
	/**
	 * Stays Error unless a usable reply arrives, and becomes Timeout when RestClient returns null.
	 */
	private ResultCode Code = ResultCode.Error;

	public void setOnTaskCompleted(OnTaskCompleted listener) {
		Listener = listener;
	}

	@Override
	protected Object doInBackground(cInfo... params) {
		Info = params[0];
		String R = RestClient.doPost(cCommon.URL + "license/identity", "{}");
		if (R == null) {
			Code = ResultCode.Timeout;
			return null;
		}
		try {
			JSONObject O = new JSONObject(R);
			cStructs.Data D = new cStructs.Data();
			D.loginCode = O.optString("loginCode", "");
			// Success needs both a result of "Successful" and a non-empty loginCode; for example,
			// a Successful reply without a loginCode reports Error, though the Data is still
			// returned.
			Code = "Successful".equals(O.optString("result")) && !D.loginCode.isEmpty() ? ResultCode.Successful : ResultCode.Error;
			return D;
		} catch (JSONException e) {
			// Text that is not JSON leaves Code at Error and reports a null result.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object resultado) {
		if (Listener != null)
			Listener.TaskCompleted(Info, Code, resultado);
	}
}
