/*
 * Reads the bound account for the login user or for the given user. The whole UTF-8 response body
 * is buffered into a string and parsed as a JSON object, and its bindaccont field is kept for
 * getBindAccount. Any read or parse error is printed and makes processInputStream return false.
 */
package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpTask;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class GetBindAccountCommand extends AbsHeaderHttpCommand implements HttpInputStreamProcessor {
    static final String COMMAND = "getBindAccount";
    private String bindAccount = "";

    public GetBindAccountCommand() {
        super(COMMAND);
    }

    public GetBindAccountCommand(String uid, String UKEY) {
        super(COMMAND, uid, UKEY);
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
            // The body is read in chunks of up to 1024 chars until end of stream, so a 2500-char
            // body takes three reads before the -1.
            while ((len = br.read(buf)) != -1) {
                sb = sb.append(buf, 0, len);
            }
            Log.d(COMMAND, "" + sb.toString());
            JSONObject object = new JSONObject(sb.toString());
            sb.setLength(0);
            // getString throws when the key is absent, which lands in the catch and leaves
            // bindAccount at its previous value, which is empty for a new command.
            bindAccount = object.getString("bindaccont");

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the raw entity stream ends the read whatever the outcome, and the reader
            // wrappers are not closed separately.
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

    public String getBindAccount() {
        return bindAccount;
    }

    @Override
    public void onSuccess(int code) {
        super.onSuccess(code);
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public HttpTask executeInBlock(HttpInputStreamProcessor processor) {
        return super.executeInBlock(processor);
    }

}
