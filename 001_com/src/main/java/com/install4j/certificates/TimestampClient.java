/*
 * Obtains a timestamp counter signature by calling a supplied generator with each configured
 * server URL in turn. Rounds are repeated up to the retry count, with a one-second pause between
 * them. Only IOException counts as a retryable failure; build errors, runtime errors and other
 * exceptions end the whole attempt at once. fetchResponse reads the body of an HTTP 200 reply into
 * memory for the generator to use.
 */
package com.install4j.certificates;

import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.MediaCompiler;
import com.install4j.runtime.installer.helper.content.Downloader;
import com.install4j.runtime.installer.helper.content.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Requests timestamp counter signatures from the configured timestamp servers.
 */
public class TimestampClient {
    /** The semicolon-separated servers to query.
     * May be {@code null} if no timestamp server is configured. */
    private final String servers;

    /**
     * The number of signing attempts.
     */
    private final int retries;

    /**
     * Stored and returned by getDelay; requestSignature does not use it.
     */
    private final int delay;

    public TimestampClient(String servers, MediaCompiler compiler, int delay) {
        // The retry count comes from the compiler variable counterSignRetry, with a default of 10.
        this(servers, compiler.getIntVariable("counterSignRetry", 10), delay);
    }

    public TimestampClient(String servers, int retries, int delay) {
        // A blank string such as "  " becomes null, null stays null, and non-blank text is kept
        // untrimmed.
        this.servers = servers == null || !servers.trim().isEmpty() ? servers : null;
        this.retries = retries;
        this.delay = delay;
    }

    public String getServers() {
        return servers;
    }

    public int getDelay() {
        return delay;
    }

    public byte[] requestSignature(BuildLogger logger, SignatureGenerator request) throws IOException, BuildException {
        IOException exception = null;
        // Checked only when assertions are enabled. With retries at 0 the loop never runs and the
        // method ends in the BuildException below.
        assert retries > 0;
        for (int i=0; i < retries; i++) {
            if (i > 0) {
                logger.verbose("Retrying timestamp counter signing (" + (i + 1) + "/" + retries + ")");
                // The pause is a fixed one second, independent of delay.
                LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));
            }
            // Entries are trimmed before use, so "a; b" tries "a" and then "b". A null servers
            // value throws NullPointerException here.
            for (String url : servers.split(";")) {
                if (i > 0) {
                    logger.verbose("Retrying with counter signing server " + url);
                }
                try {
                    // The first success returns at once, and the remaining servers are not
                    // contacted.
                    return request.generateSignature(url.trim());

                } catch (BuildException | Error | RuntimeException e) {
                    // Rethrown unchanged so that only IOException leads to a retry.
                    throw e;
                } catch (IOException e) {
                    logger.verbose("Counter signing failed");
                    // Only the most recent IOException is kept.
                    exception = e;
                } catch (Exception e) {
                    // Any other checked exception is wrapped and ends all retries.
                    throw new RuntimeException(e);
                }
            }
        }
        // For example, 10 rounds over 2 servers make 20 failed attempts, and then the last
        // IOException is thrown.
        if (exception != null)
            throw exception;
        // should never happen
        throw new BuildException("Timestamp URL may not be empty");
    }

    public static ByteArrayOutputStream fetchResponse(Downloader httpClient) throws IOException, BuildException {
        HttpConnection connection = httpClient.getConnection();
        int statusCode = connection.getResponseCode();
        // Only status 200 is accepted; any other code, redirects included, becomes a
        // BuildException carrying that code.
        if (statusCode == 200) {
            InputStream inputStream = connection.getInputStream();
            try {
                ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                ExcludeMatcher.copy(inputStream, responseData);
                responseData.close();

                return responseData;
            } finally {
                // The input stream is closed even when the copy throws.
                inputStream.close();
            }
        } else {
            throw new BuildException("The timestamp server returned with status code " + statusCode);
        }
    }

    @FunctionalInterface
    public interface SignatureGenerator {
        /**
         * Implementations signal a retryable failure with IOException; any other exception stops
         * the retries.
         */
        byte[] generateSignature(String timestampServerUrl) throws Exception;
    }
}
