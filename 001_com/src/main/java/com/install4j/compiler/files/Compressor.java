package com.install4j.compiler.files;

import com.melmedor.BuildLogger;
import com.melmedor.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the compression of the media files of a build. Each media file gets its own logger whose
 * progress is mapped into its share of the whole build; while compression runs in parallel, the
 * messages of a media file are held back and written in one block, so the output of several
 * media files doesn't interleave.
 */
public class Compressor {

    public record Options(boolean compress, boolean verbose) {
    }

    private final BuildLogger logger;
    private final Options options;
    private boolean parallel = true;

    public Compressor(BuildLogger logger, Options options) {
        this.logger = logger;
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public void setParallel(boolean parallel) {
        this.parallel = parallel;
    }

    public boolean isParallel() {
        return parallel;
    }

    public CompressionLogger createLogger(float progressFrom, float progressTo) {
        return new CompressionLogger(progressFrom, progressTo);
    }

    public class CompressionLogger implements BuildLogger {
        private final float progressFrom;
        private final float progressTo;
        private final List<Runnable> heldBack = new ArrayList<>();
        private volatile boolean finished;

        private CompressionLogger(float progressFrom, float progressTo) {
            this.progressFrom = progressFrom;
            this.progressTo = progressTo;
        }

        /**
         * @param flush write the messages held back so far
         * @return true once the media file has reported its full progress
         */
        public synchronized boolean isFinished(boolean flush) {
            if (flush) {
                synchronized (logger) {
                    heldBack.forEach(Runnable::run);
                }
                heldBack.clear();
            }
            return finished;
        }

        private synchronized void emit(Runnable action) {
            if (parallel) {
                heldBack.add(action);
            } else {
                action.run();
            }
        }

        @Override
        public void logProgress(String message, float progress) {
            if (progress >= 1.0f) {
                finished = true;
            }
            logger.logProgress(message, progressFrom + (progressTo - progressFrom) * progress);
        }

        @Override
        public void log(Message message) {
            emit(() -> logger.log(message));
        }

        @Override
        public void pushIndent(String indent) {
            emit(() -> logger.pushIndent(indent));
        }

        @Override
        public void pushRelativeIndent(String indent) {
            emit(() -> logger.pushRelativeIndent(indent));
        }

        @Override
        public void popIndent() {
            emit(logger::popIndent);
        }

        @Override
        public void showProgress(int i) {
            logger.showProgress(i);
        }
    }
}
