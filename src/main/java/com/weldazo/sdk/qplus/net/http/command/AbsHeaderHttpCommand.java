/*
 * Base for header-authenticated commands: each constructor adds a URL-encoded UID header and a
 * UKEY header, taken either from its arguments or from the static QPlusLoginInfo values at
 * construction time. The instance acts as its own response processor, and processHeader and
 * processInputStream accept every response. The lifecycle callbacks forward to the optional
 * listener, and execute sends the request as a POST through HttpCommand.
 */
package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpResutListener;
import com.weldazo.sdk.qplus.net.http.HttpTask;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class AbsHeaderHttpCommand  extends HttpCommand implements HttpInputStreamProcessor {
    /**
     * These are the header names, and being static and not final, every instance shares them.
     */
    static String UID = "UID";
    static String UKEY = "UKEY";
    private HttpResutListener listener;

    public AbsHeaderHttpCommand(String command, String uid, String ukey) {
        super(command);
        // The one-argument URLEncoder.encode uses the platform default charset, while the UKEY
        // goes in unencoded.
        String uidUTF8 = URLEncoder.encode(uid);
        addHeader(UID, uidUTF8);
        addHeader(UKEY, ukey);
    }

    public AbsHeaderHttpCommand(String command) {
        super(command);
        // String.valueOf turns whatever QPlusLoginInfo.UID holds at this moment into text, so the
        // login info must be set before this constructor runs.
        String uidUTF8 = URLEncoder.encode(String.valueOf(QPlusLoginInfo.UID));
        addHeader(UID, uidUTF8);
        addHeader(UKEY, QPlusLoginInfo.UKEY);
    }

    @Override
    public boolean processHeader(Header[] head) {
        return true;
    }

    @Override
    public boolean processInputStream(HttpEntity entity) {
        return true;
    }

    @Override
    public void onSuccess(int code) {
        if (listener != null) {
            listener.onHttpSuccess(this);
        }
    }

    @Override
    public void onFailed(int code, String errorInfo) {
        // Only the error text reaches the listener, and the status code is dropped.
        if (listener != null) {
            listener.onHttpFailed(errorInfo);
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onHttpStart();
        }
    }

    public HttpTask execute() {
        // This passes itself as the processor, so a subclass's overrides of processInputStream and
        // the callbacks receive the response.
        return super.executeUsingPost(this);
    }

    @Override
    public void onCancel() {
        if (listener != null) {
            listener.onHttpCancel();
        }
    }

    public HttpResutListener getListener() {
        return listener;
    }

    public void setListener(HttpResutListener listener) {
        this.listener = listener;
    }
}
