/*
 * Configures a Unix archive media file for MediaPlatformType.UNIX that stores only a 64-bit VM
 * flag beyond its inherited settings, and makes a new UnixGzipCompiler on each compiler task
 * request. The flag's setter fires the change before assigning, and the flag is persisted after
 * the superclass's own fields.
 */
package com.install4j.config.installer;

import com.install4j.config.platform.Require64BitVmHolder;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.unix.UnixGzipCompiler;
import com.install4j.runtime.installer.MediaPlatformType;

import org.jdom2.Element;

/**
 * Plain Unix archive. It extends MediaInstallerConfig directly rather than PackageArchiveFile, so it has no
 * package scripts, dependencies or setup type, only the 64-bit flag.
 */
public class UnixArchiveFile extends MediaInstallerConfig implements Require64BitVmHolder {
    public static final String ELEMENT_NAME = "unixArchive";

    private static final String DISPLAY_NAME = "Unix Archive";

    private boolean require64BitVm = DEFAULT_REQUIRE_64BIT_VM;

    public UnixArchiveFile(TransformableConfig configContext) {
        super(configContext, ELEMENT_NAME);
    }

    @Override
    public void initName() {
        setBeanId(DISPLAY_NAME);
    }

    @Override
    public MediaPlatformType getPlatformType() {
        return MediaPlatformType.UNIX;
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        // A new compiler task is built on every call, holding this config and the given context.
        return new UnixGzipCompiler(this, compilerContext);
    }

    @Override
    public boolean isRequire64BitVm() {
        return require64BitVm;
    }

    @Override
    public void setRequire64BitVm(boolean require64BitVm) {
        // Firing before the assignment lets the event carry the previous flag as the old value.
        firePropertyChange(REQUIRE_64BIT_VM, this.require64BitVm, require64BitVm);
        this.require64BitVm = require64BitVm;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // The same key name as PackageArchiveFile and UnixInstallerFile, with
        // DEFAULT_REQUIRE_64BIT_VM passed as the default.
        writeValue(element, REQUIRE_64BIT_VM, require64BitVm, DEFAULT_REQUIRE_64BIT_VM);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // readBoolean receives the current flag, which on a new object is
        // DEFAULT_REQUIRE_64BIT_VM, the same value writeElement passes as the default.
        require64BitVm = readBoolean(element, REQUIRE_64BIT_VM, require64BitVm);
    }
}
