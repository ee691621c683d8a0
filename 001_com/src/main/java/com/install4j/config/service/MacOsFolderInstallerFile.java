/*
 * Describes the macOS folder installer media type. The constructor registers it with MacOsDmgFile
 * under "macosFolder", initName sets the bean id to "macOS Folder", and createCompilerTask builds
 * a MacosFolderCompiler around this object and the compiler context.
 */
package com.install4j.config.service;

import com.install4j.config.installer.macos.MacOsDmgFile;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.macos.MacosFolderCompiler;

/**
 * Installer media built by MacosFolderCompiler. The installer name and DMG settings come from
 * MacOsDmgFile.
 */
public class MacOsFolderInstallerFile extends MacOsDmgFile {
    /**
     * Passed to MacOsDmgFile as the type id; it is distinct from "macosFolderArchive", which
     * MacOsFolderArchiveFile uses.
     */
    public static final String TYPE_ID = "macosFolder";
    private static final String DEFAULT_NAME = "macOS Folder";

    public MacOsFolderInstallerFile(TransformableConfig context) {
        super(context, TYPE_ID);
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        return new MacosFolderCompiler(this, compilerContext);
    }

    @Override
    public void initName() {
        setBeanId(DEFAULT_NAME);
    }

}
