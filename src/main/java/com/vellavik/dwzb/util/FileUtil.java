/*
 * Static helpers for UTF-8 text files, recursive deletion and HTTP downloads. readAll drains a
 * stream into memory and backs both readFile and download. downloadStage chains download, an MD5
 * hex comparison and a write into the app's files directory. Each stream and connection opened
 * here is closed in a finally block, so failures reach the caller as exceptions after cleanup.
 */
package com.vellavik.dwzb.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class FileUtil {

    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return new String(readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeFile(String path, String content) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable directory. Otherwise the children
        // go first, because a directory only deletes once empty; delete's result is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 only at end of stream and may fill less than the buffer, so only n bytes
        // are copied each time.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Any status but 200 fails, and the whole body is then held in memory.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    // 资源补丁：大小和 MD5 (code) 都相符时存为 <files>/<name>.patch
    public static void downloadStage(Context context, String url, String name, long filesize, String code) throws Exception {
        byte[] data = download(url);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // The mask b & 0xff keeps negative bytes positive, so each byte gives two lowercase
            // hex digits (-1 gives ff), 32 characters in all.
            md5.append(String.format("%02x", b & 0xff));
        }
        // The hex is compared case-insensitively; on a mismatch nothing is written.
        if (data.length != filesize || !md5.toString().equalsIgnoreCase(code)) {
            throw new IOException(name + ": size or checksum mismatch");
        }
        OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name + ".patch"));
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
