/*
 * Downloads a resource by ID into a local file after set has added the ResID parameter.
 * processInputStream streams the raw body unchanged into filename and returns true once all of it
 * is written and flushed. On an exception during the download the partly written file is deleted
 * and false is returned. isEncrypt reports false for this command.
 */
package com.weldazo.sdk.qplus.net.http.command;

import com.weldazo.sdk.qplus.net.http.HttpInputStreamProcessor;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class NewGetResCommand extends AbsHeaderHttpCommand implements HttpInputStreamProcessor {
    static final String COMMAND = "newGetRes";
    String filename;

    /**
     * This leaves filename null, so new File(null) throws NullPointerException inside
     * processInputStream, which returns false without creating a file.
     */
    public NewGetResCommand() {
        super(COMMAND);

    }

    public NewGetResCommand(String filePath) {
        super(COMMAND);
        filename = filePath;
    }

    public void set(String resid) {
        setResID(resid);
    }

    private void setResID(String resID) {
        addParams("ResID", resID);
    }

    @Override
    public boolean processInputStream(HttpEntity entity) {
        boolean result = false;
        Log.d("", "正在下载");
        InputStream in = null;
        FileOutputStream out = null;
        File img = null;

        try {
            in = entity.getContent();

            img = new File(filename);
            // FileOutputStream truncates an existing file, so a previous download at the same path
            // is overwritten.
            if (!img.exists()) {
                img.createNewFile();
            }

            out = new FileOutputStream(img);

            BufferedInputStream bin = new BufferedInputStream(in, 2046);

            byte[] buffer = new byte[2046];

            int len;
            // The body is copied in chunks of up to 2046 bytes, and each write is bounded by the
            // read count rather than the buffer size, so a short final chunk is written exactly.
            while ((len = bin.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // img is null only when the exception came before the File was created, and then there
            // is nothing to delete.
            if (img != null) {
                img.delete();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (img != null) {
                        img.delete();
                    }
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (img != null) {
                        img.delete();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEncrypt() {
        return false;
    }
}
