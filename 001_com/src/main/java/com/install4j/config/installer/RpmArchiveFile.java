/*
 * Configures the Linux RPM media file. On top of the shared package settings it stores target os
 * and arch strings, "linux" and "i386" until changed, and hands itself to a new RpmScriptBuilder
 * when a compiler task is requested. writeElement and readElement chain to PackageArchiveFile
 * first and then persist the two strings.
 */
package com.install4j.config.installer;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.unix.RpmScriptBuilder;

import org.jdom2.Element;

public class RpmArchiveFile extends PackageArchiveFile {
    public static final String ELEMENT_NAME = "linuxRPM";

    private static final String DISPLAY_NAME = "Linux RPM";

    public static final String OS = "os";
    public static final String ARCH = "arch";

    private static final String DEFAULT_OS = "linux";
    private static final String DEFAULT_ARCH = "i386";

    private String os = DEFAULT_OS;
    private String arch = DEFAULT_ARCH;

    public RpmArchiveFile(TransformableConfig configContext) {
        super(configContext, ELEMENT_NAME);
    }

    @Override
    public void initName() {
        setBeanId(DISPLAY_NAME);
    }

    public String getOs(boolean expand) {
        // The stored os text goes to resolvePath with the expand flag; the setter keeps it
        // unresolved.
        return resolvePath(os, expand);
    }

    public void setOs(String os) {
        firePropertyChange(OS, this.os, os);
        this.os = os;
    }

    public String getArch(boolean expand) {
        return resolvePath(arch, expand);
    }

    public void setArch(String arch) {
        firePropertyChange(ARCH, this.arch, arch);
        this.arch = arch;
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        // A new builder is made on each call, holding this config and the given context.
        return new RpmScriptBuilder(this, compilerContext);
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeValue(element, OS, os, DEFAULT_OS);
        writeValue(element, ARCH, arch, DEFAULT_ARCH);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // This runs after super.readElement, so the inherited package fields are loaded first.
        // readString receives the current os, which is "linux" on a new object.
        os = readString(element, OS, os);
        arch = readString(element, ARCH, arch);
    }
}
