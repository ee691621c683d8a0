package com.welneria.internal.e;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads a process's output and error output into buffers, so that the process never blocks on a
 * full pipe.
 */
public class q {

    /** With wait, returns once both streams have ended. */
    public static void collect(Process process, StringBuffer out, StringBuffer err, boolean wait) {
        Thread outReader = read(process.getInputStream(), out);
        Thread errReader = read(process.getErrorStream(), err);
        if (wait) {
            try {
                outReader.join();
                errReader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Thread read(InputStream in, StringBuffer buffer) {
        Thread thread = new Thread(() -> {
            try (Reader reader = new InputStreamReader(in, Charset.defaultCharset())) {
                char[] chars = new char[4096];
                int count;
                while ((count = reader.read(chars)) >= 0) {
                    buffer.append(chars, 0, count);
                }
            } catch (IOException e) {
                // The process ended or closed the stream; what was read is kept.
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
