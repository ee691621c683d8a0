package com.install4j.buildtools.shadowed.ejt.io;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Runs an action while holding a file lock on "dir/.lock", so that several processes (parallel
 * builds) don't fill the same directory at once.
 */
public class DirectoryLocker {

    public static <T> T withLock(File dir, String waitMessage, Consumer<String> log, Supplier<T> action) {
        dir.mkdirs();
        try (FileChannel channel = FileChannel.open(new File(dir, ".lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                log.accept(waitMessage);
                lock = channel.lock();
            }
            try {
                return action.get();
            } finally {
                lock.release();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot lock directory " + dir, e);
        }
    }
}
