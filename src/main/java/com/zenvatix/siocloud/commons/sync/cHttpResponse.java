package com.zenvatix.siocloud.commons.sync;

/**
 * Result of a cHttpRequest: the body text of the reply, whatever its status.
 */
public class cHttpResponse {

    private String mRESPONSE;

    public cHttpResponse(String response) {
        mRESPONSE = response;
    }

    public String getResponse() {
        return mRESPONSE;
    }
}
