package com.zenvatix.siocloud.commons.restful;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

/**
 * Sign-in to the cloud: sends the stored e-mail and token to the "session" service and reports
 * the session token it issues, as a String, to onFinished. The server's address is the setting
 * "server_url" of the "SIOCLOUD" preferences (ending in "/").
 */
public class cRestfulSession extends cRestfulBase {

    private String mEMAIL;
    private String mUSERTOKEN;

    public cRestfulSession(String email, String token) {
        super();
        TAG = "cRestfulSession";
        mEMAIL = email;
        mUSERTOKEN = token;
        mSERVER = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE).getString("server_url", "");
        mSERVICE = "session";
    }

    @Override
    protected void BeforeRun() {
        if (mRequestCallback != null)
            mRequestCallback.onStep(mSERVER + mSERVICE);
    }

    @Override
    protected JSONObject SetParams() {
        try {
            return new JSONObject().put("email", mEMAIL).put("token", mUSERTOKEN);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A reply made with a session token goes through generateErrorPassThrough, which renews an
     * expired one. A sign-in without one reports Error with null, so the caller of Reauthenticate
     * never casts anything but a String.
     */
    @Override
    protected void AfterRun(cHttpResponse result) {
        String SESSION = null;
        try {
            SESSION = new JSONObject(result.getResponse()).getJSONObject("data").getString("token");
        } catch (Exception e) {
        }

        if (SESSION != null) {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Succesful, SESSION);
        } else if (result != null && pBasics.isNotNullAndEmpty(mTOKEN)) {
            generateErrorPassThrough(result);
        } else if (mRequestCallback != null) {
            mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
