package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.core.NameCheckException;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.build.CompilerConstants;
import com.install4j.compiler.macos.MacBundleBuilder;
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
    protected AbstractArchiveStream createArchiveWriter(OutputStream out, ProgressCalculator progressCalculator) throws IOException {
        final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(out));
        return new TarWriter(gzipOutputStream, progressCalculator, getContext(), getLogger(), shouldFailLargeTar());
    }

    @Override
    protected String getInstallerFileName() {
        return this.getBaseName() + "";
    }

    @Override
    public String getPlatformName() {
        return PLATFORM;
    }

    @Override
    protected void writeBundledFiles() throws NameCheckException, IOException, InterruptedException {
        super.writeBundledFiles();
        if (MacosUtils.isMacos(getContext())) {
            for (File file : MacBundleBuilder.getMacLibraryFiles()) {
                writeFile(file, CompilerConstants.RESOURCE_MODE);
            }
        }
    }
}
