/*
 * Lazily creates one shared Apache HttpClient backed by a pooling connection manager, so
 * concurrent requests reuse connections up to the pool limits. The method is synchronized, so two
 * threads calling it first cannot each build a client.
 */
package com.vellavik.dwzb.api;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// 所有请求共用一个客户端 (多个 AsyncTask 同时请求)
public class HttpClientFactory {
    private static HttpClient client;

    public static synchronized HttpClient createClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            // Connecting may take up to 15s, and a read fails after 30s with no data on the
            // socket.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
            // The total and per-route limits are equal, so a single host can use all 20
            // connections.
            manager.setMaxTotal(20);
            manager.setDefaultMaxPerRoute(20);
            client = new DefaultHttpClient(manager, params);
        }
        return client;
    }
}
