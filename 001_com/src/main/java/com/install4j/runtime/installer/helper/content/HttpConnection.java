/*
 * Wraps an HttpURLConnection so that callers set the method, headers, caching and a request body
 * first, then read the response after the package-private open has connected and sent the body.
 * Only code in this package can create, open or disconnect it.
 */
package com.install4j.runtime.installer.helper.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An HTTP connection that is configured before it is opened. A body set with
 * {@link #setDoOutput(byte[])} is sent when the connection is opened.
 */
public class HttpConnection {
    private final HttpURLConnection connection;
    private byte[] body;

    HttpConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    /**
     * Also switches on output, which HttpURLConnection needs before getOutputStream works. The
     * body is only kept here and is written later in open.
     */
    public void setDoOutput(byte[] body) {
        this.body = body;
        connection.setDoOutput(true);
    }

    /**
     * All setters must run before this, because HttpURLConnection refuses request changes once
     * connected. The body stream is closed right after writing, which finishes the request, and
     * nothing is written when no body was set.
     */
    void open() throws IOException {
        connection.connect();
        if (body != null) {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * This is -1 when the server sends no length.
     */
    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    void disconnect() {
        connection.disconnect();
    }
}
