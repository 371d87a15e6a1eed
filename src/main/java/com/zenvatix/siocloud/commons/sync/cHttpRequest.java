package com.zenvatix.siocloud.commons.sync;

import com.zenvatix.siobase.common.pBasics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client of the cloud requests; run it off the main thread.
 */
public class cHttpRequest {

    /**
     * Sends body (JSON) with the given method; a non-empty token goes as a bearer token. An error
     * status is no exception: its body is returned as the response.
     */
    public cHttpResponse doRequest(String url, String method, String body, String bearerToken) throws Exception {
        HttpURLConnection CON = (HttpURLConnection) new URL(url).openConnection();
        try {
            CON.setRequestMethod(method);
            CON.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (pBasics.isNotNullAndEmpty(bearerToken))
                CON.setRequestProperty("Authorization", "Bearer " + bearerToken);

            if (method.equals("POST") && pBasics.isNotNullAndEmpty(body)) {
                CON.setDoOutput(true);
                try (OutputStream OUT = CON.getOutputStream()) {
                    OUT.write(body.getBytes("UTF-8"));
                }
            }

            int CODE = CON.getResponseCode();
            InputStream IN = CODE < 400 ? CON.getInputStream() : CON.getErrorStream();
            ByteArrayOutputStream DATA = new ByteArrayOutputStream();
            if (IN != null) {
                byte[] BUF = new byte[4096];
                for (int N; (N = IN.read(BUF)) > 0; )
                    DATA.write(BUF, 0, N);
                IN.close();
            }
            return new cHttpResponse(DATA.toString("UTF-8"));
        } finally {
            CON.disconnect();
        }
    }
}
