package com.melmedor.core;

import com.melmedor.BaseLauncher;
import com.melmedor.BuildLogger;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the compilers (media files, exe maker): holds the logger, the application and the
 * config, a temporary directory and the cancel flag.
 */
public abstract class CompilerBase {
    protected final BuildLogger logger;
    protected final BaseLauncher app;
    protected final TransformableConfig config;
    protected File tempDir;
    private volatile boolean canceled;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    protected CompilerBase(BuildLogger logger, BaseLauncher app, TransformableConfig config) {
        this.logger = logger != null ? logger : BuildLogger.DEFAULT;
        this.app = app;
        this.config = config;
    }

    /** Starts a run: clears an earlier cancel. Subclasses do the work and call this first. */
    public void execute() throws BuildException, InterruptedException {
        canceled = false;
    }

    public void cancel() {
        canceled = true;
        for (Listener listener : listeners) {
            listener.onCancel();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void checkCanceled() throws InterruptedException {
        if (canceled || Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void createTempDirectory() throws BuildException {
        try {
            tempDir = Files.createTempDirectory(getProductName()).toFile();
        } catch (IOException e) {
            throw new BuildException("Could not create temporary directory", e);
        }
    }

    protected void cleanTempDirectory() {
        deleteRecursively(tempDir);
    }

    private static void deleteRecursively(File file) {
        if (file == null) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /** A path of the config, resolved against the project's base directory. */
    protected File resolveFile(String path) {
        return PathUtils.resolveFile(path, config);
    }

    protected abstract String getProductName();

    /** Told when the build is canceled. */
    public interface Listener {
        default void onCancel() {
        }
    }
}
