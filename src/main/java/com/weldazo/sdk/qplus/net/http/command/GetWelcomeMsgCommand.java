/*
 * Fetches the welcome texts for an app key and stores them in static fields, so every instance and
 * both static getters see the latest reply. The body is parsed as JSON, and a non-empty welcome
 * replaces the online text and also sets the offline text. A static list of pending keys makes
 * execute skip a key that is already in flight, and onSuccess and onFailed release the key.
 */
package com.weldazo.sdk.qplus.net.http.command;

import android.text.TextUtils;

import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GetWelcomeMsgCommand extends AbsHeaderHttpCommand implements HttpInputStreamProcessor {
    static final String COMMAND = "GetWelcomeMsg";
    static Vector<String> reqs = new Vector<>();
    /**
     * The getters return these default texts until a reply with a non-empty welcome replaces them.
     */
    private static String welcome = "您好，欢迎使用我们的客服咨询系统！";
    private static String offlinewelcome = "您好，欢迎留言";
    private String appKey;

    /**
     * This leaves appKey null, so execute sends nothing and returns null.
     */
    public GetWelcomeMsgCommand(String uid, String UKEY) {
        super(COMMAND, uid, UKEY);
    }

    public GetWelcomeMsgCommand(String appKey) {
        super(COMMAND);
        addParams("AppKey", appKey);
        // The concatenation turns a null key into the text "null", which is not empty, so execute
        // still sends it.
        this.appKey = "" + appKey;
    }

    @Override
    public boolean processInputStream(HttpEntity entity) {
        boolean result = false;
        InputStream in = null;

        try {
            in = entity.getContent();

            InputStreamReader inr = new InputStreamReader(in, "utf-8");
            BufferedReader br = new BufferedReader(inr);
            char[] buf = new char[1024];
            int len;
            StringBuffer sb = new StringBuffer();
            while ((len = br.read(buf)) != -1) {
                sb = sb.append(buf, 0, len);
            }
            JSONObject object = new JSONObject(sb.toString());
            sb.setLength(0);
            // getString throws when welcome is missing, so the catch keeps both old texts and the
            // method returns false. An empty welcome also keeps them, but the method returns true.
            if (!TextUtils.isEmpty(object.getString("welcome"))) {
                welcome = object.getString("welcome");
                // The offline text comes from "offlinewelcome" (the online text when it is absent).
                offlinewelcome = object.optString("offlinewelcome", welcome);
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void onSuccess(int code) {
        super.onSuccess(code);
        synchronized (reqs) {
            reqs.remove(appKey);
        }
    }

    @Override
    public void onFailed(int code, String errorInfo) {
        super.onFailed(code, errorInfo);
        synchronized (reqs) {
            reqs.remove(appKey);
        }
    }

    public static String getWelcome() {
        return welcome;
    }
    public static  String getofflineWelcome() {
        return offlinewelcome;
    }

    @Override
    public HttpTask execute() {
        HttpTask task = null;

        // A null or empty key means no request is sent and the result is null.
        if (!TextUtils.isEmpty(appKey)) {
            synchronized (reqs) {
                // A second command for the same key, sent while the first is pending, returns null
                // without sending.
                if (reqs.contains(appKey)) {
                    return null;
                }
                reqs.add(appKey);
            }
            task = super.execute();
        }
        return task;
    }
}
