/*
 * Describes the macOS folder archive media type. The constructor registers it with MacOsArchive
 * under "macosFolderArchive", initName sets the bean id to "macOS Folder Archive", and
 * createCompilerTask hands this object and the compiler context to a new
 * MacosFolderArchiveCompiler.
 */
package com.install4j.config.service;

import com.install4j.config.installer.macos.MacOsArchive;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.macos.MacosFolderArchiveCompiler;

/**
 * Folder archive built by MacosFolderArchiveCompiler. Archive type, provisioning profile and DMG
 * settings come from MacOsArchive.
 */
public class MacOsFolderArchiveFile extends MacOsArchive {
    /**
     * Differs from "macosArchive" of MacOsBundleFile and "macosFolder" of
     * MacOsFolderInstallerFile, so the three media types keep separate ids.
     */
    public static final String TYPE_ID = "macosFolderArchive";
    private static final String DEFAULT_NAME = "macOS Folder Archive";

    public MacOsFolderArchiveFile(TransformableConfig context) {
        super(context, TYPE_ID);
    }

    @Override
    public void initName() {
        setBeanId(DEFAULT_NAME);
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        return new MacosFolderArchiveCompiler(this, compilerContext);
    }
}
