/*
 * Fetches a customer-service profile by ID. The constructor that takes an ID adds the CSID
 * parameter and creates a CS holding that ID, and processInputStream copies name, headValue and
 * level from the JSON body into it. A static list of in-flight IDs, shared by all instances, makes
 * execute refuse a second request for an ID already under way. The success, failure and cancel
 * callbacks each remove that ID again.
 */
package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.beans.CS;
import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpTask;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GetCSInfoCommand extends AbsHeaderHttpCommand implements HttpInputStreamProcessor {
    static final String COMMAND = "GetCSInfo";
    private CS cs;
    private long csID;
    /**
     * Vector methods lock individually, but contains followed by add must act as one step, so
     * every access also synchronizes on the vector itself.
     */
    static Vector<Long> reqs = new Vector<Long>();
    /**
     * This adds no CSID parameter, leaves cs null and keeps csID at its default of 0.
     */
    public GetCSInfoCommand(String uid, String UKEY) {
        super(COMMAND, uid, UKEY);
    }

    public GetCSInfoCommand(long csID) {
        super(COMMAND);
        addParams("CSID", csID);
        cs = new CS();
        cs.setId(csID);
        this.csID = csID;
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
            Log.d("", "" + sb.toString());
            JSONObject object = new JSONObject(sb.toString());
            sb.setLength(0);

            // Each getString or getInt throws when its key is missing, so a partial body can leave
            // cs with only some fields set while the method returns false.
            cs.setName(object.getString("name"));
            cs.setHeadValue(object.getString("headValue"));
            cs.setLevel(object.getInt("level"));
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
        // Clears the in-flight mark so a later request for the same ID can run again; so do
        // onFailed and onCancel.
        synchronized (reqs) {
            reqs.remove(Long.valueOf(csID));
        }
    }

    @Override
    public void onFailed(int code, String errorInfo) {
        super.onFailed(code, errorInfo);
        synchronized (reqs) {
            // The ID is removed as a Long element, the same boxed form that execute added.
            reqs.remove(Long.valueOf(csID));
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        synchronized (reqs) {
            reqs.remove(Long.valueOf(csID));
        }
    }

    public CS getCs() {
        return cs;
    }

    @Override
    public HttpTask execute() {
        synchronized (reqs) {
            // When two commands for ID 42 run before the first answers, the second finds 42 in the
            // list, sends nothing and returns null.
            if (reqs.contains(csID)) {
                return null;
            }

            reqs.add(csID);
        }
        return super.execute();
    }
}
