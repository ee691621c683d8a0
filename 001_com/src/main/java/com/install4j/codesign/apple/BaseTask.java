/*
 * Drives notarization of one file per notarize call. A subclass-made Attempt submits the file,
 * then checkStatus is polled until it reports a decision or a time limit passes, and an accepted
 * file is stapled with xcrun stapler. Outside tools run through runTool, which returns the exit
 * code and both output streams as an ExecResult. Every failure after submission is appended to one
 * shared error buffer instead of being thrown, so a caller notarizing several files reads
 * getErrors at the end. Settings reads the poll interval and the timeout from compiler variables.
 */
package com.install4j.codesign.apple;

import com.melmedor.BuildLogger;
import com.melmedor.config.VariableException;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.macos.MacBuildContext;
import com.install4j.signing.SigningException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Runs Apple's notarization of built media files through an outside tool (xcrun, a host): each
 * file is submitted, its status polled until Apple decides, and accepted files are stapled.
 * Rejections are collected and reported by getErrors.
 */
public abstract class BaseTask {
    protected final BuildLogger logger;
    protected final Settings settings;
    protected AppleCredentials credentials;
    /**
     * One line per failed file, kept across all notarize calls for the lifetime of the task.
     */
    private final StringBuilder errors = new StringBuilder();

    protected BaseTask(MediaCompiler mediaCompiler, BuildLogger logger, AppleCredentials credentials) throws BuildException, IOException, InterruptedException {
        this.logger = logger;
        this.settings = new Settings(mediaCompiler);
        this.credentials = credentials;
    }

    @NotNull
    protected abstract Attempt createAttempt(MacBuildContext buildContext, File file);

    public void setCredentials(AppleCredentials credentials) {
        this.credentials = credentials;
    }

    public String getErrors() {
        return errors.toString();
    }

    public void notarize(MacBuildContext buildContext, File file) throws SigningException, BuildException, IOException, InterruptedException {
        Attempt attempt = createAttempt(buildContext, file);
        logger.info("Notarizing " + file.getName());
        try {
            attempt.submit();
        } catch (CertificateLoadException e) {
            throw new SigningException(e.getMessage(), e);
        }
        // With the defaults, polls are 30 * 1000 = 30000 ms apart and the limit is 60 * 60000 =
        // 3600000 ms after submission.
        long pollMillis = settings.getIntVariable("notarizationPollSeconds", 30) * 1000L;
        long deadline = System.currentTimeMillis() + settings.getIntVariable("notarizationTimeoutMinutes", 60) * 60000L;
        // Status is checked once before the first pause. The loop ends only when the status was
        // read and accepted is set, so a failed read just waits and tries again.
        while (!attempt.checkStatus() || attempt.accepted == null) {
            if (System.currentTimeMillis() > deadline) {
                errors.append(file.getName()).append(": no notarization result for request ").append(attempt.requestId).append('\n');
                // A timeout is recorded, not thrown, and the file is left unstapled.
                return;
            }
            Thread.sleep(pollMillis);
        }
        if (!attempt.accepted) {
            errors.append(file.getName()).append(": notarization was rejected").append(attempt.logPath != null ? ", see " + attempt.logPath : "").append('\n');
            return;
        }
        // Stapling runs only for accepted files and passes no password.
        ExecResult staple = runTool(List.of("/usr/bin/xcrun", "stapler", "staple", file.getAbsolutePath()), null);
        if (staple.exitCode() != 0) {
            // The tool output is logged as a warning before the file is listed as failed.
            reportFailure(staple, false, logger);
            errors.append(file.getName()).append(": could not staple the notarization ticket\n");
        }
    }

    /**
     * Runs the tool; a password is appended as the last argument and never logged.
     */
    protected ExecResult runTool(List<String> arguments, String password) throws IOException, InterruptedException {
        logger.verbose(String.join(" ", arguments));
        List<String> command = new ArrayList<>(arguments);
        if (password != null) {
            command.add("--password");
            command.add(password);
        }
        Process process = new ProcessBuilder(command).start();
        // Closing stdin gives a tool that reads input an immediate end instead of leaving it
        // waiting.
        process.getOutputStream().close();
        // Stderr is drained on another thread while stdout is read here, so a full pipe on either
        // stream cannot stall the process before waitFor.
        CompletableFuture<String> stderr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
        String stdout = read(process.getInputStream());
        int exitCode = process.waitFor();
        return new ExecResult(exitCode, stdout, stderr.join());
    }

    private static String read(InputStream in) {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure yields empty text rather than failing the run.
            return "";
        }
    }

    /**
     * The plist part of the tool output; anything the tool printed before it is dropped.
     */
    protected static String decodeOutput(String output) {
        if (output == null) {
            return "";
        }
        // For example, "note\n<?xml ..." becomes "<?xml ..."; output without the marker is
        // returned whole.
        int start = output.indexOf("<?xml");
        return start > 0 ? output.substring(start) : output;
    }

    protected static void reportFailure(ExecResult execResult, boolean verbose, BuildLogger logger) {
        String text = "exit code " + execResult.exitCode() + "\n" + execResult.stdout() + "\n" + execResult.stderr();
        if (verbose) {
            logger.verbose(text);
        } else {
            logger.warning(text);
        }
    }

    /**
     * One submission of a file and the state of its polling.
     */
    public abstract class Attempt {
        protected final String bundleName;
        protected final File file;
        /**
         * Printed in the timeout message.
         */
        protected String requestId;
        /**
         * Appended to the rejection message when set.
         */
        protected String logPath;
        protected int attempts = 1;
        /**
         * Null until checkStatus learns the decision, then true for accepted and false for
         * rejected.
         */
        protected Boolean accepted;

        protected Attempt(String bundleName, File file) {
            this.bundleName = bundleName;
            this.file = file;
        }

        public abstract void submit() throws BuildException, IOException, InterruptedException, CertificateLoadException;

        public abstract boolean fetchLog() throws BuildException, IOException, InterruptedException;

        /**
         * @return true if the status could be read; accepted is set once Apple decided
         */
        public abstract boolean checkStatus() throws BuildException, IOException, InterruptedException;
    }

    /**
     * Compiler variables that tune the notarization; unreadable values fall back to the default.
     */
    public static class Settings {
        private final MediaCompiler mediaCompiler;

        Settings(MediaCompiler mediaCompiler) {
            this.mediaCompiler = mediaCompiler;
        }

        public int getIntVariable(String name, int defaultValue) {
            try {
                return mediaCompiler.getIntVariable(name, defaultValue);
            } catch (VariableException e) {
                return defaultValue;
            }
        }
    }
}
