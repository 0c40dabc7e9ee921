/*
 * Performs blocking HTTP GETs with a 20 s connect and 30 s read timeout, then turns the body into
 * text or Gson models. readJsonWithHttpUrl returns the body or null. checkAppUpdate parses the
 * body into BHUpgrateInfo and posts the result to a Handler as HTTP_GET_SUCCESS or HTTP_GET_FAIL.
 * jsonToFilterModel parses text that was already fetched. Both fetching methods are static
 * synchronized, so they share the class lock and run one at a time. They block on the network, so
 * callers run them off the UI thread.
 */
package com.zaltator.protocol.managers;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zaltator.protocol.models.BHUpgrateInfo;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUrlConnection {

    private static final int SO_TIME_OUT           = 30000;//30s
    private static final int CONNECTION_TIME_OUT   = 20000;//20s
    /**
     * These two values are posted as Message.what so the receiving Handler can tell success from
     * failure.
     */
    static final         int HTTP_GET_SUCCESS      = 1;
    static final         int HTTP_GET_FAIL         = 2;
    static final         int CHECK_CODE_FIRMWARE   = 16;
    public static final  int CHECK_CODE_App        = 17;
    protected static final String TAG = "NetUrlConnection";

    @Nullable
    public static synchronized String readJsonWithHttpUrl(String url) {
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        String resultString = null;
        try {
            URL httpUrl = new URL(url);
            httpConnection = (HttpURLConnection) httpUrl.openConnection();
            httpConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            httpConnection.setReadTimeout(SO_TIME_OUT);
            int responseCode = httpConnection.getResponseCode();
            // A status such as 404 returns null at once, without reading the body.
            if (responseCode >= 300) {
                Log.w("NetServer", "HTTP Request is FAIL, Response code is " + responseCode);
                return resultString;
            }
            inStream = new BufferedInputStream(httpConnection.getInputStream());
            resultString = readStream(inStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early return, so the connection is always
            // released.
            if (httpConnection != null) httpConnection.disconnect();
        }
        return resultString;
    }

    /**
     * responseCode is not the HTTP status. It is a caller tag echoed in arg1 of every message, so
     * one Handler can tell requests apart. Exactly one message is sent per call.
     */
    public static synchronized void checkAppUpdate(final int responseCode, String url, final Handler respHandler) {
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        BHUpgrateInfo upgradeInfo = null;
        try {
            URL httpUrl = new URL(url);
            httpConnection = (HttpURLConnection) httpUrl.openConnection();
            httpConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            httpConnection.setReadTimeout(SO_TIME_OUT);
            int responseCode1 = httpConnection.getResponseCode();
            if (responseCode1 >= 300) {
                Log.w("NetServer", "HTTP Request is FAIL, Response code is " + responseCode1);
                // A status of 300 or more is reported to respHandler as HTTP_GET_FAIL.
                Message msg = respHandler.obtainMessage();
                msg.what = HTTP_GET_FAIL;
                // Carries the caller's tag, not the HTTP status held in responseCode1.
                msg.arg1 = responseCode;
                respHandler.sendMessage(msg);
                return;
            }
            inStream = new BufferedInputStream(httpConnection.getInputStream());
            String response = readStream(inStream);
            // A parse failure yields null, which falls into the failure branch below.
            upgradeInfo = parseJson(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (httpConnection != null) httpConnection.disconnect();
        }
        // Null covers network errors, a bad URL, an empty body and JSON Gson cannot map. All of
        // them post HTTP_GET_FAIL with no object.
        if (upgradeInfo == null) {
            Message msg = respHandler.obtainMessage();
            msg.what = HTTP_GET_FAIL;
            msg.arg1 = responseCode;
            respHandler.sendMessage(msg);
        } else {
            Message msg = respHandler.obtainMessage();
            msg.what = HTTP_GET_SUCCESS;
            msg.obj = upgradeInfo;
            msg.arg1 = responseCode;
            respHandler.sendMessage(msg);
        }
    }


    /**
     * readLine drops line breaks, so lines are joined directly. Read errors are rethrown to the
     * caller. The platform default charset is used.
     */
    private static String readStream(InputStream inputStream) throws Exception {
        String response = null;
        BufferedReader bReader = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader iReader = null;
        try {
            iReader = new InputStreamReader(inputStream);
            bReader = new BufferedReader(iReader);

            while ((response = bReader.readLine()) != null) {
                sb.append(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            if(bReader != null) bReader.close();
            if(iReader != null) iReader.close();
            // The caller's stream is closed here too, so it cannot be read again after this
            // returns.
            if(inputStream != null) inputStream.close();
        }
        return sb.toString();
    }

    /**
     * Catches every exception and returns null, which checkAppUpdate treats as a failed check.
     */
    private static BHUpgrateInfo parseJson(String jsonString) {
        Gson gson = new Gson();
        BHUpgrateInfo upgradeInfo = null;
        Type type = new TypeToken<BHUpgrateInfo>() {
        }.getType();
        try {
            upgradeInfo = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upgradeInfo;
    }

    /**
     * Catches only JsonParseException. Malformed JSON returns null, and Gson also returns null for
     * null or empty input.
     */
    public static BHFilterModel jsonToFilterModel(String jsonString) {
        Gson gson = new Gson();
        BHFilterModel filterModel = null;
        Type type = new TypeToken<BHFilterModel>() {
        }.getType();
        try {
            filterModel = gson.fromJson(jsonString, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return filterModel;
    }
}
