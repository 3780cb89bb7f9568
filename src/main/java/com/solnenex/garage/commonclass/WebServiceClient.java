package com.solnenex.garage.commonclass;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Plain HTTP calls to the garage web service. Each call answers the body text, or "" when the
 * server can't be reached, which the callers' JSON parsing then reports.
 */
public class WebServiceClient {

    public String get(String url) {
        return call(url, null);
    }

    public String post(String url, JSONObject body) {
        return call(url, body.toString());
    }

    private String call(String url, String body) {
        HttpURLConnection connection = null;
        try {
            // Percent-encodes the path and query as UTF-8, so a space or Thai text reaches the server as typed.
            URL raw = new URL(url);
            String encoded = new URI(raw.getProtocol(), raw.getUserInfo(), raw.getHost(), raw.getPort(),
                    raw.getPath(), raw.getQuery(), raw.getRef()).toASCIIString();
            connection = (HttpURLConnection) new URL(encoded).openConnection();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        } catch (IOException | URISyntaxException e) {
            Log.e("WebServiceClient", url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
