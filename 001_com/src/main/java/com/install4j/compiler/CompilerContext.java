package com.install4j.compiler;

import com.welneria.internal.io.IoUtils;
import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.melmedor.config.VariableException;
import com.melmedor.core.CompilerBase;
import com.install4j.Install4JApplication;
import com.install4j.compiler.files.MediaSegmenter;
import com.install4j.config.ProjectConfig;
import com.install4j.stream.EntrySink;
import com.install4j.config.installer.MediaInstallerConfig;

import java.io.File;
import java.util.function.Function;

/**
 * The build as the media file compilers see it: the project, compiler variables and build
 * options, and where templates and resources lie. MediaCompiler is the implementation; the
 * defaults bridge the names the media compilers use to its own.
 */
public interface CompilerContext extends EntrySink.Monitor {

    ProjectConfig getProject();

    long getBuildTime();

    String getStringVariable(String name, String defaultValue) throws VariableException;

    boolean getBooleanVariable(String name, boolean defaultValue) throws VariableException;

    boolean isCanceled();

    BuildOptions getOptions();

    /**
     * The Pack200 packer of the build.
     */
    MediaSegmenter getPacker();

    void addListener(CompilerBase.Listener listener);

    void removeListener(CompilerBase.Listener listener);

    /**
     * A file of the installation's config folder, for example the launcher config template.
     */
    static File getTemplateFile(String name) {
        return new File(Install4JApplication.getInstance().getConfigDir(), name);
    }

    /**
     * A file of the installation's resource folder (native launcher templates, runtime jars).
     */
    static File getResourceFile(String name) {
        return new File(Install4JApplication.getInstance().getResourceDir(), name);
    }

    default ProjectConfig getProjectConfig() {
        return getProject();
    }

    default String getStringProperty(String name, String defaultValue) {
        try {
            return getStringVariable(name, defaultValue);
        } catch (VariableException e) {
            return defaultValue;
        }
    }

    default boolean getBooleanProperty(String name, boolean defaultValue) {
        try {
            return getBooleanVariable(name, defaultValue);
        } catch (VariableException e) {
            return defaultValue;
        }
    }

    default <E extends Enum<E>> E getEnumProperty(String name, E defaultValue, Function<String, E> converter) {
        String value = getStringProperty(name, null);
        E result = value == null ? null : converter.apply(value);
        return result == null ? defaultValue : result;
    }

    default int getIntProperty(String name, int defaultValue) {
        String value = getStringProperty(name, null);
        try {
            return value == null || value.isBlank() ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    default boolean isDebugMode() {
        return getOptions().isDebug();
    }

    default boolean isCreateChecksums() {
        return getBooleanProperty("createChecksums", true);
    }

    default boolean isCreateSignatures() {
        return getBooleanProperty("createSignatures", false);
    }

    default boolean isJdkOnly() {
        return getBooleanProperty("jdkOnly", false);
    }

    default boolean isAllowBetaJre() {
        return getBooleanProperty("allowBetaJre", false);
    }

    default Progress createProgress(long totalSize, ProgressListener listener, ProgressCalculator calculator) {
        return new Progress(this, totalSize, listener, calculator);
    }

    default WriteOptions createWriteOptions(long totalSize, ProgressListener listener, ProgressCalculator calculator) {
        return new WriteOptions(this, totalSize, listener, calculator);
    }

    /**
     * A media file written by the build, for the update descriptor and the build summary.
     */
    record MediaFileEntry(MediaInstallerConfig platform, File file) {
    }

    /**
     * Counts copied bytes against a total and reports the share through the progress calculator;
     * a canceled build stops the copy.
     */
    class Progress implements IoUtils.ProgressListener {
        private final CompilerContext context;
        private final long totalSize;
        private final ProgressListener listener;
        private final ProgressCalculator calculator;
        private long done;

        public Progress(CompilerContext context, long totalSize, ProgressListener listener, ProgressCalculator calculator) {
            this.context = context;
            this.totalSize = totalSize;
            this.listener = listener;
            this.calculator = calculator;
        }

        @Override
        public void progressPerformed(long bytes) throws InterruptedException {
            if (context.isCanceled()) {
                throw new InterruptedException();
            }
            done += bytes;
            if (listener != null && calculator != null && totalSize > 0) {
                listener.reportProgress(null, calculator.calculate(Math.min(1f, (float)done / totalSize)));
            }
        }
    }

    /**
     * The progress of writing a media file and its content files to the media folder.
     */
    class WriteOptions extends Progress {
        public WriteOptions(CompilerContext context, long totalSize, ProgressListener listener, ProgressCalculator calculator) {
            super(context, totalSize, listener, calculator);
        }
    }
}
