package com.install4j.runtime.installer.helper.content;

import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens one HTTP connection at a time, optionally after a delay (for services that limit the
 * request rate), through the system proxy selection. Downloads report to the progress interface,
 * if one is given, and can be canceled from another thread. Closing disconnects.
 */
public class Downloader implements Closeable {
    private final int delayMillis;
    private final ProgressInterface progress;
    private HttpConnection connection;
    private volatile String lastUrl;
    private volatile boolean canceled;

    public interface ConnectionConfigurer {
        void configure(HttpConnection connection) throws IOException;
    }

    public Downloader(int delayMillis, ProgressInterface progress) {
        this.delayMillis = delayMillis;
        this.progress = progress;
    }

    public Downloader connect(String url) throws IOException, UserCanceledException {
        connect(url, connection -> {
        });
        return this;
    }

    public void connect(String url, ConnectionConfigurer configurer) throws IOException, UserCanceledException {
        lastUrl = url;
        if (delayMillis > 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new UserCanceledException();
            }
        }
        if (canceled) {
            throw new UserCanceledException();
        }
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection)new URI(url).toURL().openConnection();
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Invalid URL " + url, e);
        }
        connection = new HttpConnection(urlConnection);
        configurer.configure(connection);
        connection.open();
    }

    /**
     * Writes the body of the connection to file. length is the expected number of bytes for the
     * progress, or -1 to take the length the server reports. With resume, the body is appended to
     * the file.
     */
    public void download(File file, long length, boolean resume) throws IOException, UserCanceledException {
        int responseCode = connection.getResponseCode();
        if (responseCode >= 400) {
            throw new IOException("Server returned HTTP response code " + responseCode + " for " + lastUrl);
        }
        long total = length >= 0 ? length : connection.getContentLength();
        long done = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, resume)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                if (canceled) {
                    throw new UserCanceledException();
                }
                out.write(buffer, 0, count);
                done += count;
                if (progress != null && total > 0) {
                    progress.setPercentCompleted((int)(done * 100 / total));
                }
            }
        } catch (IOException e) {
            if (canceled) {
                throw new UserCanceledException();
            }
            throw e;
        }
        if (canceled) {
            throw new UserCanceledException();
        }
    }

    /**
     * Stops the running connect or download, which then throw UserCanceledException.
     */
    public void cancel() {
        canceled = true;
        close();
    }

    /**
     * The URL of the last connect, also when it failed.
     */
    public String getLastUrl() {
        return lastUrl;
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
