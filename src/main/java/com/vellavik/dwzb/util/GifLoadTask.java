package com.vellavik.dwzb.util;

import android.os.AsyncTask;

// downloads a GIF; the result is its byte[] (null on failure)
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
