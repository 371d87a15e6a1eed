/*
 * Base class for REST calls. Run calls BeforeRun on the caller's thread, then a new worker thread
 * builds the URL from server, service and suffix, takes the body from SetParams and sends it with
 * mTOKEN through cHttpRequest; the response is then posted to AfterRun on the main looper.
 * Subclasses read the response and may call generateErrorPassThrough, which checks the JSON error.
 * If the token has expired and NRETRIES is still above zero, it renews the token through a
 * cRestfulSession built from saved credentials and calls Run again. Otherwise it reports Error to
 * mRequestCallback.
 */
package com.zenvatix.siocloud.commons.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.structs.cRestError;
import com.zenvatix.siocloud.commons.sync.cHttpRequest;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase abstracta de la que heredar mensajes de peticiones http respecto al patrón restfull
 */

public abstract class cRestfulBase {

    /**
     * Turned into the "GET" or "POST" method string in doInBackground.
     */
    public enum RequestKind{
        GET,
        POST
    }

    public enum RequestResultStatus {
        Succesful,
        Error
    }

    /**
     * T is cast to String and stored as the new token, so the session request must deliver the
     * token as its payload.
     */
    public interface ReauthenticationCallback {
        void onCompleted(RequestResultStatus status, Object T);
    }
    
    /**
     * onFinished gets the final status; from generateErrorPassThrough the payload is a cRestError,
     * or null when the body could not be parsed.
     */
    public interface RequestCallback {
        void onStep(String Message);
        void onFinished(RequestResultStatus status, Object T);
    }

    protected RequestKind mRequestKind = RequestKind.POST;

    protected String mSERVER;
    protected String mSERVICE;

    /**
     * Appended straight after mSERVICE with no separator added.
     */
    protected String mSUFIX = "";

    protected String TAG = "cRestfulBase";

    /**
     * Sent with every request and replaced when reauthentication completes.
     */
    protected String mTOKEN = "";

    protected RequestCallback mRequestCallback;

    /**
     * When true, the JSON body is wrapped as {"data": ...} by getRequestBody.
     */
    protected boolean mENCAPSULATEDATA = true;

    /**
     * Reauthentication attempts left. Each Reauthenticate call subtracts one, so the default of 1
     * allows one retried Run per instance.
     */
    protected int NRETRIES = 1;

    cRestfulBase(){
        super();
    }

    public void setTOKEN(String value){
        mTOKEN = value;
    }

    public void setRequestCallback(RequestCallback RC){
        mRequestCallback = RC;
    }

    protected abstract void BeforeRun();

    /**
     * Runs on the main thread and receives null when doInBackground caught an exception.
     */
    protected abstract void AfterRun(cHttpResponse result);

    /**
     * Called on the worker thread; returning null sends an empty string as the body.
     */
    protected abstract JSONObject SetParams();

    public void Run()  {

        BeforeRun();

        Thread thread = new Thread() {
            public void run() {

                try
                {
                    final cHttpResponse resultado;
                    resultado = doInBackground();

                    // Posting to the main looper lets AfterRun touch views even though the request
                    // ran on the worker thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            AfterRun(resultado);
                        }
                    };
                    mainHandler.post(myRunnable);

                }
                catch (final Exception e)
                {
                    // If anything here throws, AfterRun is never called for this Run.
                    e.printStackTrace();
                }

            }
        };

        thread.start();

    }
    
    /**
     * Any exception while building or sending the request is logged under TAG and turned into a
     * null result.
     */
    protected cHttpResponse doInBackground(Void... values) {
        cHttpResponse result;
        try{
            String FullUrl = "";

            FullUrl = mSERVER + mSERVICE + mSUFIX;

            JSONObject data = SetParams();

            cHttpRequest request = new cHttpRequest();

            String kind="";
            switch(mRequestKind){
                case GET:
                    kind = "GET";
                    break;
                case POST:
                    kind = "POST";
                    break;
            }

            // A null params object sends "" instead of calling getRequestBody, which would return
            // null.
            if (data==null){
                result = request.doRequest( FullUrl, kind, "", mTOKEN);
            }
            else
                result = request.doRequest( FullUrl, kind, getRequestBody(data, mENCAPSULATEDATA), mTOKEN);

        }
        catch (Exception e){
            Log.e(TAG, e.toString());
            result = null;
        }

        return result;
    }


    /**
     * Expects a body shaped like {"data":{...}} that maps onto cRestError. On a JSON failure,
     * restError stays null and Error is reported with a null payload.
     */
    protected void generateErrorPassThrough(cHttpResponse result) {

        cRestError restError = null;

        try {
            JSONObject mainObject = new JSONObject(result.getResponse());
            JSONObject dataObject = mainObject.getJSONObject("data");

            final GsonBuilder gsonb = new GsonBuilder();
            final Gson gson = gsonb.create();

            restError = gson.fromJson(dataObject.toString(), cRestError.class);

            // Tratamiento del Reauthenticate si no se ha agotado el Numero de intentos.
            if (pBasics.isEquals(restError.error, "Token has expired")){
                // With NRETRIES starting at 1, the first expiry retries and a second expiry falls
                // through to Error.
                if (NRETRIES>0){

                    Reauthenticate(new ReauthenticationCallback() {
                        @Override
                        public void onCompleted(RequestResultStatus status, Object T) {
                            mTOKEN = (String) T;
                            Run();
                        }
                    });
                    // Returning here skips onFinished, so the outcome of the retried Run arrives
                    // through AfterRun instead.
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(mRequestCallback !=null){
            mRequestCallback.onFinished(RequestResultStatus.Error, restError);
        }
    }

    /**
     * Example: params {"a":1} with encapsulatedata true gives {"data":{"a":1}}; with false it
     * gives {"a":1}.
     */
    protected String getRequestBody(JSONObject params, boolean encapsulatedata ){

        String result;

        if (params==null)
            result = null;
        else {

            if(encapsulatedata)
                result = "{\"data\":" + params.toString() + "}";
            else
                result = params.toString();

        }

        return result;
    }

    protected void Reauthenticate(final ReauthenticationCallback callback){
        // Decremented before the session request starts, so a retry that fails again cannot loop.
        NRETRIES = NRETRIES - 1;

        // Needs psCommon.context to be set beforehand; the email and token saved in "SIOCLOUD"
        // default to "" when missing.
        SharedPreferences sharedPref = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String EMAIL = sharedPref.getString("logged_user_email", "");
        String TOKEN = sharedPref.getString("logged_user_token", "");

        cRestfulSession CRS = new cRestfulSession(EMAIL, TOKEN);

        CRS.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String Message) {

            }

            @Override
            public void onFinished(RequestResultStatus status, Object T) {
                if(callback!=null){
                    callback.onCompleted(status, T);
                }
            }
        });

        CRS.Run();


    }

}
