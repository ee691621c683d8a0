/*
 * Runs one build on a background thread: it copies the frame's project into a fresh configuration,
 * maps the selected media to their copies, creates and executes the media compiler, then may start
 * the built test installer. Progress text goes to the build step. Cancellation uses a shared flag
 * and the compiler job, both handled under this object's lock, so a cancel is noticed whether it
 * comes before or after the compiler exists. On every path that reaches the end of run, the thread
 * is marked finished and the result is handed to the frame on the event dispatch thread.
 */
package com.install4j.ui;

import com.melmedor.AnsiFormatter;
import com.melmedor.Message;
import com.melmedor.launcher.BuildException;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;
import com.install4j.api.unix.UnixFileSystem;
import com.install4j.build.BuildCanceledException;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.BuildOptions;
import com.install4j.compiler.MediaCompiler;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.concepts.BuildStep;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class BuildThread extends Thread {
    private MainFrame frame;
    private BuildStep step;

    /**
     * Volatile because cancel() and the getters read it from other threads while run() sets it.
     */
    private volatile MediaCompiler compilerJob;

    private volatile boolean cancelRequested = false;

    private boolean finished = false;
    private BuildMode buildMode;
    private long startTime = 0;
    private List<MediaInstallerConfig> mediaConfigs;
    private BuildOptions options;

    public BuildThread(MainFrame frame, BuildStep step, BuildMode buildMode) {
        this.frame = frame;
        this.step = step;
        this.buildMode = buildMode;
        // Compiler options and the media selection are taken when the thread is created, not when
        // it starts.
        options = step.createCompiler(buildMode);
        mediaConfigs = step.getInstallersFor(buildMode);
        // One step below normal priority, so the build competes less with the user interface.
        setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * The compiler decides which keyed warnings are suppressed; null until it has been created.
     */
    public Message.KeyMatcher getKeyMatcher() {
        return compilerJob;
    }

    public MediaCompiler getCompilerJob() {
        return compilerJob;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Cancels a running compiler job and sets the flag; if the job does not exist yet, run() sees
     * the flag right after creating it, because both sides hold this lock.
     */
    public synchronized boolean cancel() {
        if (compilerJob != null) {
            compilerJob.cancel();
        }
        cancelRequested = true;

        // false if the build is already finished
        return !finished;
    }

    @Override
    public void run() {
        boolean error = false;
        ProjectConfig config;

        try {
            startTime = System.currentTimeMillis();
            step.info("Preparing configuration");

            config = new ProjectConfig();
            config.copyFrom(frame.getProject2());

            List<MediaInstallerConfig> filteredMediaConfigs;
            // A null selection ends a test-installer build at once with an error result, since
            // there is nothing to start; other build modes pass null on to the compiler.
            if (mediaConfigs == null) {
                if (isTestInstaller()) {
                    step.info("");
                    step.info(AnsiFormatter.formatDetail("No suitable media file was found."));
                    step.info("");
                    step.info("Please create an installer media file for the current platform in the \"Media\" step.");
                    synchronized (this) {
                        finished = true;
                    }
                    notifyResult(true);
                    return;
                } else {
                    filteredMediaConfigs = null;
                }
            } else {
                // Replaces each selected media config with the item of the same id in the copied
                // configuration, so the compiler works on the copy rather than the live project.
                filteredMediaConfigs = new ArrayList<>(mediaConfigs.size());
                for (MediaInstallerConfig mediaConfig : mediaConfigs) {
                    filteredMediaConfigs.add((MediaInstallerConfig) config.getMediaSetsConfig().findItemById(mediaConfig.getId()));
                }
            }

            step.info("");
            Map fileMediaMap = Install4JApplication.getInstance().getFileMediaMap(frame.getProject2().getConfigFile());
            // Creating the job and checking the flag happen under the lock that cancel() takes, so
            // no cancel falls between them.
            synchronized (this) {
                compilerJob = new MediaCompiler(config, step, options, filteredMediaConfigs, fileMediaMap);

                if (cancelRequested) {
                    throw new BuildCanceledException();
                }
            }

            compilerJob.execute();

            // A cancel during execute is reported as a cancellation even if execute returned
            // normally.
            if (cancelRequested) {
                throw new BuildCanceledException();
            }

            step.info("");
            step.info("To check your settings, you can " + AnsiFormatter.formatLabel("$REPORT", "generate a project report"));
            step.info("");
            step.onBuildFinished(startTime);
            if (isTestInstaller()) {
                // Only the first output entry is started.
                startTestInstaller(compilerJob.getOutputEntries().getFirst().getOutputFile());
            }
        } catch (BuildException e) {
            logBuildFailed();
            error = true;
            if (!e.isAlreadyReported()) {
                reportError(e);
            }
        } catch (InterruptedException | BuildCanceledException e) {
            step.info("");
            step.info(AnsiFormatter.formatDetail("Build was canceled."));
        } catch (Throwable e) {
            step.info("");
            step.info(AnsiFormatter.formatDetail("Build failed with an internal error."));
            reportError(e);
            error = true;
        }

        synchronized (this) {
            finished = true;
        }

        notifyResult(error);
    }

    private void reportError(Throwable throwable) {
        // The value returned by logException is checked for FileNotFoundException, which adds the
        // hint to search file names in a project report.
        if (AnsiFormatter.logException(step, throwable) instanceof FileNotFoundException) {
            step.info("");
            step.info("To search for file names in the project, please " + AnsiFormatter.formatLabel("$REPORT", "generate a project report"));
        }
        if (!options.isVerbose()) {
            step.info("");
            step.info("You can select the \"Enable extra verbose output\" option to get more information, including a stack trace.");
        }
    }

    protected void logBuildFailed() {
        step.info("");
        step.info(AnsiFormatter.formatDetail("Build failed."));
    }

    /**
     * Starts the installer of a test build without waiting for it; what it prints is added to the
     * build output. On Windows the executable is started, elsewhere the shell runs the script.
     */
    private void startTestInstaller(File installer) throws IOException {
        step.info("");
        step.info("Starting the test installer " + AnsiFormatter.formatLink(installer.getPath()));
        List<String> command = Util.isWindows() ? List.of(installer.getPath()) : List.of(UnixFileSystem.getShell(), installer.getPath());
        // The installer runs in its own directory with stderr merged into stdout, so one reader
        // sees all its output.
        Process process = new ProcessBuilder(command).directory(installer.getParentFile()).redirectErrorStream(true).start();
        Thread output = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(step::info), "test installer output");
        // Daemon, so this reader does not keep the JVM running after the application ends.
        output.setDaemon(true);
        output.start();
    }

    protected boolean isTestInstaller() {
        return buildMode == BuildMode.TEST_INSTALLER;
    }

    /**
     * Error takes precedence over cancellation when choosing the status text; the frame is updated
     * through invokeLater because Swing components belong to the event dispatch thread.
     */
    private void notifyResult(boolean error) {
        final String msg;
        if (error) {
            msg = "Build failed.";
        } else if (cancelRequested) {
            msg = "Build canceled.";
        } else {
            msg = "Build completed.";
        }

        SwingUtilities.invokeLater(() -> {
            frame.finishBuild();
            frame.getStatusBar().showMessage(msg);
        });
    }
}
