/*
 * Builds a Unix media file that is a gzip-compressed tar archive. The archive writer is a
 * TarWriter layered over a buffered GZIP stream, and the output name is the media file name plus
 * ".tar.gz". On top of the inherited launcher files, the macOS library files are added when
 * platform support says this build needs them.
 */
package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.install4j.archive.ByteEncoder;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.files.FileModeResolver;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.compiler.platform.PlatformSupport;
import com.install4j.config.installer.UnixArchiveFile;
import com.install4j.stream.tar.TarWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class UnixGzipCompiler extends UnixInstallerBuilder {

    private static final String PLATFORM = "unix";

    public UnixGzipCompiler(UnixArchiveFile config, CompilerContext context) {
        super(config, context);
    }

    @Override
    protected ByteEncoder createArchiveWriter(OutputStream out, ProgressRange progressRange) throws IOException {
        final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(out));
        // The ProgressCalculator spans 0 to 1 of the given range, so the tar writer's progress
        // fills the whole range handed in by the caller.
        return new TarWriter(gzipOutputStream, new ProgressCalculator(0, 1, progressRange), getContext(), getProgressListener(), isFailLargeTarEnabled());
    }

    @Override
    protected String getBaseName() {
        return this.getMediaFileName() + ".tar.gz";
    }

    @Override
    public String getPlatformSuffix() {
        return PLATFORM;
    }

    @Override
    protected void addLauncherFiles() throws BuildException, IOException, InterruptedException {
        super.addLauncherFiles();
        // The macOS libraries go in with the plain file mode from FileModeResolver, after the
        // launchers added by the superclass.
        if (PlatformSupport.needsMacosLibraries(getCompilerContext())) {
            for (File file : MacBundleBuilder.getMacLibraryFiles()) {
                addFile(file, FileModeResolver.FILE_MODE);
            }
        }
    }
}
