/*
 * Configures the Unix installer media file. It inherits the custom base directory and data file
 * type from MediaFileSettings, adds a 64-bit VM flag and reports MediaPlatformType.UNIX. It
 * supplies a new UnixInstallerCompiler for each compiler task and a DefaultPackager for its JRE
 * bundle settings. Persistence runs through MediaFileSettings, which writes its two fields after
 * its own superclass, and then this class's flag.
 */
package com.install4j.config.installer;

import com.install4j.config.platform.Require64BitVmHolder;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.unix.UnixInstallerCompiler;
import com.install4j.config.jre.DefaultPackager;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.runtime.installer.MediaPlatformType;

import org.jdom2.Element;

public class UnixInstallerFile extends MediaFileSettings implements Require64BitVmHolder {
    public static final String ELEMENT_NAME = "unixInstaller";

    private static final String DISPLAY_NAME = "Unix Installer";

    private boolean require64BitVm = DEFAULT_REQUIRE_64BIT_VM;

    public UnixInstallerFile(TransformableConfig configContext) {
        super(configContext, ELEMENT_NAME);
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        return new UnixInstallerCompiler(this, compilerContext);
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
    public JreBundleConfig createJreBundleConfig() {
        // A fresh DefaultPackager is made on each call, on the root config; its isOverridden
        // always returns true.
        return new DefaultPackager(getRoot());
    }

    @Override
    public boolean isRequire64BitVm() {
        return require64BitVm;
    }

    @Override
    public void setRequire64BitVm(boolean require64BitVm) {
        // The change fires before the assignment, so the event sees the old flag.
        firePropertyChange(REQUIRE_64BIT_VM, this.require64BitVm, require64BitVm);
        this.require64BitVm = require64BitVm;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // This is written after super.writeElement, so the flag follows customBaseDir and
        // dataFileType in the element.
        writeValue(element, REQUIRE_64BIT_VM, require64BitVm, DEFAULT_REQUIRE_64BIT_VM);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // It is read in the same position it was written, with the current flag passed to
        // readBoolean.
        require64BitVm = readBoolean(element, REQUIRE_64BIT_VM, require64BitVm);
    }

}
