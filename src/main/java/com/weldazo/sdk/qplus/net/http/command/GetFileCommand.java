/*
 * Downloads a frame-encoded voice file after set has added the FileID parameter.
 * processInputStream copies the body to filepath frame by frame, each frame being a header byte
 * followed by a payload whose length comes from sizes, and then hands the file and a duration to
 * the onGetRes hook. onSuccess does nothing, and onFailed re-sends the request to
 * QPlusLoginInfo.API_URL while retry stays above zero.
 */
package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.api.login.QPlusLoginInfo;
import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.net.http.HttpTask;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GetFileCommand extends AbsHeaderHttpCommand implements HttpInputStreamProcessor {
    static final String COMMAND = "GetFile";
    String resID;
    String filepath;
    /**
     * onFailed re-sends while this is above zero and decrements it after each re-send.
     */
    int retry = 1;
    // Frame payload sizes indexed by the frame type bits of the header byte
    static int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};

    public GetFileCommand(String uid, String UKEY, String filepath) {
        super(COMMAND, uid, UKEY);
        this.filepath = filepath;
    }

    public void set(String resid) {
        setResID(resid);
    }

    private void setResID(String resID) {
        addParams("FileID", resID);
        this.resID = resID;
    }

    @Override
    public boolean processInputStream(HttpEntity entity) {
        InputStream in = null;
        FileOutputStream out = null;
        int count = 0;
        File voiceFile = null;
        try {
            in = entity.getContent();

            BufferedInputStream bin = new BufferedInputStream(in, 4096);
            voiceFile = new File(filepath);
            // createNewFile throws IOException when the parent directory is missing, which goes to
            // the catch and reports a null file to onGetRes.
            if (!voiceFile.exists()) {
                voiceFile.createNewFile();
            }
            out = new FileOutputStream(voiceFile);
            DataInputStream din = new DataInputStream(bin);
            byte[] buffer = new byte[2046];
            while (true) {
                int type = din.read();
                if (type == -1) {
                    break;
                }
                out.write(type);
                // Bits 3 to 6 of the header byte pick the entry, so a header of 0x3C gives (0x3C
                // >> 3) & 0x0F = 7, and 31 payload bytes follow.
                int typeIndex = ((type >> 3) & 0x0F);
                int size = sizes[typeIndex];
                try {
                    din.readFully(buffer, 0, size);
                } catch (EOFException e) {
                    break;
                }
                out.write(buffer, 0, size);
                count++;
            }

            out.write("#!AMR".getBytes());

            out.flush();
            // The duration is the frame count times 20, so 50 complete frames report 1000, and a
            // truncated frame is not counted.
            onGetRes(voiceFile, count * 20);
        } catch (Exception e) {
            e.printStackTrace();
            onGetRes(null, 0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This returns true even after an error, which is reported only through onGetRes(null, 0).
        return true;
    }

    @Override
    public boolean processHeader(Header[] heads) {
        return true;
    }

    @Override
    public void onSuccess(int code) {
    }

    @Override
    public void onFailed(int code, String errorInfo) {
        if (retry > 0) {
            // This re-sends the same command, with its parameters and file path, as a POST to the
            // API URL.
            execute(QPlusLoginInfo.API_URL);
            retry--;
        }
    }

    /**
     * This is an empty hook that receives the written file and duration, or null and 0 when the
     * download threw.
     */
    public void onGetRes(File f, int duration) {

    }

    public HttpTask execute(String url) {
        return super.executeUsingPost(url, this);
    }

}
