/*
 * Downloads the first given URL through FileUtil.download on the AsyncTask worker thread; any
 * exception is printed and yields null.
 */
package com.vellavik.dwzb.util;

import android.os.AsyncTask;

// 下载 GIF，结果为 byte[]，失败时为 null
public class GifLoadTask extends AsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... urls) {
        try {
            return FileUtil.download(urls[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
