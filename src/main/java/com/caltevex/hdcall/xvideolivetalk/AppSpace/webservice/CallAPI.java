/*
 * Performs one blocking GET against the service and reads the whole body as UTF-8 text. It reports
 * the outcome through ResultCallBack on the calling thread. A 2xx status goes to onSuccess; any
 * other status, or an I/O failure, goes to onFailure. onCancelled is never called here.
 */
package com.caltevex.hdcall.xvideolivetalk.AppSpace.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking calls to the ad-admin service; callers run them off the UI thread.
 */
public class CallAPI {
    // The ad-admin service that request paths are joined to.
    public static String BASE_URL = "https://ads-admin.example/appadmin/service/";

    public interface ResultCallBack {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);

        void onCancelled();
    }

    /**
     * GETs BASE_URL + path, sending token as the Authorization header when withToken is set.
     */
    public static void callGet(String token, String path, boolean withToken, ResultCallBack callBack) {
        // Stays 0 when the request fails before a status arrives, so onFailure with code 0 means
        // no response was received.
        int code = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            if (withToken) {
                connection.setRequestProperty("Authorization", token);
            }
            code = connection.getResponseCode();
            // Below 400 the normal stream is read, and from 400 up the server's error body is
            // read; the error stream may be null. A 304 reads the input stream but still reaches
            // onFailure below.
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = body == null ? "" : read(body);
            if (code >= 200 && code < 300) {
                callBack.onSuccess(code, response);
            } else {
                callBack.onFailure(code, response);
            }
        } catch (IOException e) {
            // The exception message may be null.
            callBack.onFailure(code, e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
