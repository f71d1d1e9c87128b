/*
 * Sends a UTF-8 form POST and returns the response body as a string when the status is 200. A 200
 * body is parsed as JSON, and an errorCode of 501 or 502 on any URL other than the login endpoint
 * opens the app's offline dialog, yet the body is still returned. Every other status drains the
 * entity and throws an Exception carrying the status line. The latest response is kept in an
 * instance field.
 */
package com.vellavik.dwzb.api;

import com.vellavik.dwzb.App;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpPostClient {

    private HttpResponse response;

    public String post(String url, List<NameValuePair> pairs) throws IllegalStateException, IOException, Exception {
        HttpPost httpPost = new HttpPost(url);
        HttpClient httpClient = HttpClientFactory.createClient();
        // Drops pooled connections whose keep-alive has expired before this request goes out.
        httpClient.getConnectionManager().closeExpiredConnections();
        // Sends the form body with the headers instead of waiting for a 100 Continue reply.
        httpPost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
        response = httpClient.execute(httpPost);
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                try {
                    String resultString = EntityUtils.toString(response.getEntity());

                    // A body that is not a JSON object makes this throw JSONException, which
                    // reaches the caller unwrapped.
                    JSONObject resultJson = new JSONObject(resultString);
                    if (resultJson.has("errorCode")) {
                        int code = resultJson.getInt("errorCode");
                        // Session errors outside the login call bring up the offline dialog
                        if (!url.contains("/home/loginServer.shtml")) {
                            if (code == 502 || code == 501) {
                                App.showOfflineDialog();
                            }
                        }
                    }
                    return resultString;
                } catch (org.apache.http.ParseException e) {
                    throw new Exception(e.getMessage());
                }
            case HttpStatus.SC_NOT_FOUND:
                // Reading out the entity frees the connection for reuse before the throw; the 401
                // and default branches do the same.
                response.getEntity().consumeContent();
                throw new Exception(response.getStatusLine().toString());
            case HttpStatus.SC_UNAUTHORIZED:
                response.getEntity().consumeContent();
                throw new Exception(response.getStatusLine().toString());
            default:
                response.getEntity().consumeContent();
                throw new Exception(response.getStatusLine().toString());
        }
    }
}
