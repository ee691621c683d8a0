/*
 * Configures a Windows archive media file that stores a target Architecture and returns a new
 * ZipInstallerCompiler for each compiler task. It extends MediaInstallerConfig directly, so it has
 * no custom base directory or data file type, and it reports MediaPlatformType.WINDOWS. The
 * architecture is written with writeEnum and read back through readArchitecture, after the
 * superclass has handled its own fields.
 */
package com.install4j.config.installer;

import com.install4j.config.platform.ArchitectureHolder;

import com.melmedor.config.Architecture;
import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.windows.ZipInstallerCompiler;
import com.install4j.runtime.installer.MediaPlatformType;

import org.jdom2.Element;

public class WindowsArchiveFile extends MediaInstallerConfig implements ArchitectureHolder {
    public static final String ELEMENT_NAME = "windowsArchive";

    private static final String DISPLAY_NAME = "Windows Archive";

    /**
     * This starts at X86_64; readElement replaces it with whatever readArchitecture returns, and
     * that call does not take the current value.
     */
    private Architecture architecture = Architecture.X86_64;

    public WindowsArchiveFile(TransformableConfig configContext) {
        super(configContext, ELEMENT_NAME);
    }

    @Override
    public void initName() {
        setBeanId(DISPLAY_NAME);
    }

    @Override
    public MediaPlatformType getPlatformType() {
        return MediaPlatformType.WINDOWS;
    }

    @Override
    public boolean isArchitectureFixed() {
        // Returns false for this media type, leaving the choice to the stored field and its
        // setter.
        return false;
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        return new ZipInstallerCompiler(this, compilerContext);
    }

    @Override
    public Architecture getArchitecture() {
        return architecture;
    }

    @Override
    public void setArchitecture(Architecture architecture) {
        // The property name is a literal here rather than a constant, and it matches the XML key
        // that writeElement uses.
        firePropertyChange("architecture", this.architecture, architecture);
        this.architecture = architecture;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // This writeEnum takes Architecture as an XMLEnum. Unlike writeValue, no default is
        // passed here.
        writeEnum(element, "architecture", architecture);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // Unlike the other read helpers in these classes, readArchitecture gets only the element,
        // not the current value.
        architecture = readArchitecture(element);
    }
}
