package com.welneria.internal.io;

import com.welneria.internal.util.ThrowingSupplier;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.function.Consumer;

/**
 * Runs an action while holding an exclusive lock on a directory (a lock on its ".lock" file),
 * so that several running instances do not write the same files at once. When another process
 * holds the lock, waitMessage goes to the notifier (if any) and the call waits.
 */
public class DirectoryLock {
    private static final String LOCK_FILE_NAME = ".lock";

    public static <T> T runLocked(File directory, String waitMessage, Consumer<String> notifier, ThrowingSupplier<T> action) throws Throwable {
        directory.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(directory, LOCK_FILE_NAME), "rw");
             FileChannel channel = file.getChannel()) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                if (notifier != null) {
                    notifier.accept(waitMessage);
                }
                lock = channel.lock();
            }
            try {
                return action.get();
            } finally {
                lock.release();
            }
        }
    }
}
