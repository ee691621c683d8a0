/*
 * Configures the Windows installer media file. Beyond the base directory and data file type from
 * MediaFileSettings, it holds an integrity-verification flag, MSI settings (an on/off flag, a
 * scope, a product ID type and a custom product ID string) and a target Architecture. It returns a
 * new InstallerExeCompiler for each compiler task and a DefaultPackager for its JRE bundle
 * settings, and it reports MediaPlatformType.WINDOWS. Every setter fires its change before
 * assigning, and writeElement and readElement handle the fields in matching order after the
 * superclass chain, ending with the architecture.
 */
package com.install4j.config.installer;

import com.install4j.config.platform.ArchitectureHolder;
import com.install4j.config.platform.MsiProductIdType;

import com.melmedor.config.Architecture;
import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.installer.InstallerExeCompiler;
import com.install4j.config.jre.DefaultPackager;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.runtime.installer.config.MsiScope;

import org.jdom2.Element;

public class WindowsInstallerFile extends MediaFileSettings implements ArchitectureHolder {
    public static final String ELEMENT_NAME = "windows";

    /**
     * These keys are private, unlike PackageArchiveFile's public ones; each names both the
     * property-change event and the XML value.
     */
    private static final String VERIFY_INTEGRITY = "verifyIntegrity";
    private static final String MSI = "msi";
    private static final String MSI_SCOPE = "msiScope";
    private static final String MSI_PRODUCT_ID_TYPE = "msiProductIdType";
    private static final String MSI_CUSTOM_PRODUCT_ID = "msiCustomProductId";

    /**
     * verifyIntegrity starts true and msi false, the scope starts per machine and the product ID
     * type starts at BUILD; the same constants go to writeValue as defaults.
     */
    private static final boolean DEFAULT_VERIFY_INTEGRITY = true;
    private static final boolean DEFAULT_MSI = false;
    private static final MsiScope DEFAULT_MSI_SCOPE = MsiScope.PER_MACHINE;
    private static final MsiProductIdType DEFAULT_MSI_PRODUCT_ID_TYPE = MsiProductIdType.BUILD;
    private static final String DEFAULT_MSI_CUSTOM_PRODUCT_ID = "";

    private static final String DISPLAY_NAME = "Windows";

    private boolean verifyIntegrity = DEFAULT_VERIFY_INTEGRITY;

    private boolean msi = DEFAULT_MSI;
    private MsiScope msiScope = DEFAULT_MSI_SCOPE;
    private MsiProductIdType msiProductIdType = DEFAULT_MSI_PRODUCT_ID_TYPE;
    private String msiCustomProductId = DEFAULT_MSI_CUSTOM_PRODUCT_ID;

    /**
     * This starts at X86_64 and, unlike the other fields here, has no named default constant.
     */
    private Architecture architecture = Architecture.X86_64;

    public WindowsInstallerFile(TransformableConfig configContext) {
        super(configContext, ELEMENT_NAME);
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        // A new compiler task is made on each call, holding this config and the given context.
        return new InstallerExeCompiler(this, compilerContext);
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
    public JreBundleConfig createJreBundleConfig() {
        // A fresh DefaultPackager is made on the root config on each call; its isOverridden always
        // returns true.
        return new DefaultPackager(getRoot());
    }

    @Override
    public boolean isArchitectureFixed() {
        // Returns false, as WindowsArchiveFile does, so the architecture comes from the stored
        // field and its setter.
        return false;
    }

    public boolean isVerifyIntegrity() {
        return verifyIntegrity;
    }

    public void setVerifyIntegrity(boolean verifyIntegrity) {
        firePropertyChange(VERIFY_INTEGRITY, this.verifyIntegrity, verifyIntegrity);
        this.verifyIntegrity = verifyIntegrity;
    }

    public boolean isMsi() {
        return msi;
    }

    public void setMsi(boolean msi) {
        firePropertyChange(MSI, this.msi, msi);
        this.msi = msi;
    }

    public MsiScope getMsiScope() {
        return msiScope;
    }

    public void setMsiScope(MsiScope msiScope) {
        firePropertyChange(MSI_SCOPE, this.msiScope, msiScope);
        this.msiScope = msiScope;
    }

    public MsiProductIdType getMsiProductIdType() {
        return msiProductIdType;
    }

    public void setMsiProductIdType(MsiProductIdType msiProductIdType) {
        firePropertyChange(MSI_PRODUCT_ID_TYPE, this.msiProductIdType, msiProductIdType);
        this.msiProductIdType = msiProductIdType;
    }

    public String getMsiCustomProductId(boolean expand) {
        // Of the MSI settings, only this string goes through resolvePath with the expand flag; the
        // setter stores it unresolved.
        return resolvePath(msiCustomProductId, expand);
    }

    public void setMsiCustomProductId(String msiCustomProductId) {
        firePropertyChange(MSI_CUSTOM_PRODUCT_ID, this.msiCustomProductId, msiCustomProductId);
        this.msiCustomProductId = msiCustomProductId;
    }

    @Override
    public Architecture getArchitecture() {
        return architecture;
    }

    @Override
    public void setArchitecture(Architecture architecture) {
        // The property name is a literal, the same string that serves as the XML key below.
        firePropertyChange("architecture", this.architecture, architecture);
        this.architecture = architecture;
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // These are written in the same order readElement reads them; a new setting needs its key,
        // its default, a write and a read added together.
        writeValue(element, VERIFY_INTEGRITY, verifyIntegrity, DEFAULT_VERIFY_INTEGRITY);
        writeValue(element, MSI, msi, DEFAULT_MSI);
        writeValue(element, MSI_SCOPE, msiScope, DEFAULT_MSI_SCOPE);
        writeValue(element, MSI_PRODUCT_ID_TYPE, msiProductIdType, DEFAULT_MSI_PRODUCT_ID_TYPE);
        writeValue(element, MSI_CUSTOM_PRODUCT_ID, msiCustomProductId, DEFAULT_MSI_CUSTOM_PRODUCT_ID);
        // This writeEnum takes Architecture as an XMLEnum. No default is passed here.
        writeEnum(element, "architecture", architecture);
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        verifyIntegrity = readBoolean(element, VERIFY_INTEGRITY, verifyIntegrity);
        msi = readBoolean(element, MSI, msi);
        // Enum reads are cast back to their concrete types, and each receives the current field
        // value, which on a new object is its declared default.
        msiScope = (MsiScope) readEnum(element, MSI_SCOPE, msiScope);
        msiProductIdType = (MsiProductIdType) readEnum(element, MSI_PRODUCT_ID_TYPE, msiProductIdType);
        msiCustomProductId = readString(element, MSI_CUSTOM_PRODUCT_ID, msiCustomProductId);
        // The architecture is read last, as in writeElement, and this read does not use the
        // current architecture.
        architecture = readArchitecture(element);
    }

}
