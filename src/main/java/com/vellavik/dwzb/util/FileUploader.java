/*
 * Uploads one local file to the current server's upload URL on a new background thread and hands
 * the result to a callback on the main thread. The request is a hand-built multipart POST with a
 * single part, and the whole file is read into memory before it is written. The response or error
 * body is decoded as UTF-8. Any exception is reported as code -1 with the exception message as the
 * body.
 */
package com.vellavik.dwzb.util;

import android.os.Handler;
import android.os.Looper;

import com.vellavik.dwzb.App;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 以 multipart 上传一个文件 (字段 "file") 到 upload_header_url，返回内容为保存路径
public class FileUploader {

    public interface UploadCallback {
        void onUploadFinished(int respCode, String body);
    }

    /**
     * Returns at once. The callback runs on the main looper exactly once, whether the request
     * succeeded, got an HTTP error or threw.
     */
    public static void upload(final String filePath, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                HttpURLConnection conn = null;
                try {
                    // The millisecond timestamp makes the separator unlikely to appear inside the
                    // file bytes. The same string must be used in the Content-Type header and in
                    // both delimiters.
                    String boundary = "----dwzb" + System.currentTimeMillis();
                    File file = new File(filePath);
                    conn = (HttpURLConnection) new URL(App.currentServer.getUpload_header_url()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    // Part framing: a delimiter line, the disposition and type headers, then a
                    // blank line (the double CRLF) before the raw bytes.
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                    out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                    InputStream in = new FileInputStream(file);
                    try {
                        out.write(FileUtil.readAll(in));
                    } finally {
                        in.close();
                    }
                    // The closing delimiter carries a trailing "--" and must follow the file
                    // bytes. Without it the server cannot tell where the part ends.
                    out.writeBytes("\r\n--" + boundary + "--\r\n");
                    out.close();
                    code = conn.getResponseCode();
                    // Status codes of 400 or above expose their body only through the error
                    // stream. That stream can be null, in which case the body becomes an empty
                    // string.
                    InputStream resp = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = resp == null ? "" : new String(FileUtil.readAll(resp), "UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than passing null to the callback.
                    code = -1;
                    body = String.valueOf(e.getMessage());
                } finally {
                    // 出错时也断开连接
                    if (conn != null) conn.disconnect();
                }
                final int respCode = code;
                final String result = body;
                // The Handler is bound to the main looper, so the callback may touch views even
                // though the request ran on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadFinished(respCode, result);
                    }
                });
            }
        }).start();
    }
}
