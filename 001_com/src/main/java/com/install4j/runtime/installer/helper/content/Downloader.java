package com.install4j.runtime.installer.helper.content;

import com.install4j.api.context.UserCanceledException;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens one HTTP connection, optionally after a delay (for services that limit the request
 * rate) and through a given proxy; a null proxy uses the system proxy selection. Closing
 * disconnects.
 */
public class Downloader implements Closeable {
    private final int delayMillis;
    private final Proxy proxy;
    private HttpConnection connection;

    public interface ConnectionConfigurer {
        void configure(HttpConnection connection) throws IOException;
    }

    public Downloader(int delayMillis, Proxy proxy) {
        this.delayMillis = delayMillis;
        this.proxy = proxy;
    }

    public void connect(String url, ConnectionConfigurer configurer) throws IOException, UserCanceledException {
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new UserCanceledException();
            }
        }
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection)(proxy == null ? new URI(url).toURL().openConnection() : new URI(url).toURL().openConnection(proxy));
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Invalid URL " + url, e);
        }
        connection = new HttpConnection(urlConnection);
        configurer.configure(connection);
        connection.open();
    }

    public HttpConnection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
