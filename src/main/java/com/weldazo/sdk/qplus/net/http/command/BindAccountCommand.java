/*
 * Sends a bind request with the given resource ID as the pertainID parameter, and every override
 * here just calls its parent, so the base header and listener behaviour is unchanged.
 */
package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpTask;

import org.apache.http.HttpEntity;

public class BindAccountCommand extends AbsHeaderHttpCommand implements HttpInputStreamProcessor {
    static final String COMMAND = "BindAccount";

    public BindAccountCommand() {
        super(COMMAND);
    }

    public BindAccountCommand(String uid, String UKEY) {
        super(COMMAND, uid, UKEY);
    }

    /**
     * Call this before execute so the pertainID parameter is added before the request is sent.
     */
    public void set(String resid) {
        setResID(resid);
    }

    private void setResID(String resID) {
        addParams("pertainID", resID);
    }

    @Override
    public boolean processInputStream(HttpEntity entity) {
        return super.processInputStream(entity);
    }

    @Override
    public void onSuccess(int code) {
        super.onSuccess(code);
    }

    @Override
    public void onFailed(int code, String errorInfo) {
        super.onFailed(code, errorInfo);
    }

    @Override
    public HttpTask execute() {
        return super.execute();

    }

}
