/*
 * Holds the JRE bundle settings of an entry such as DirEntry, on top of the JDK provider settings
 * it extends. These cover where the bundle comes from, the name or path of a pre-created bundle, a
 * target platform, and flags for Pack200 and for overriding the JDK release. Setters fire a
 * property change before assigning, except setManualJreEntry. writeExtraConfig and readExtraConfig
 * handle these attributes after the superclass's own. isBundled and isUsable derive their answers
 * from the source, the included name, the override flag and the release.
 */
package com.install4j.config.jre;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.settings.JdkProviderConfig;
import com.install4j.jdk.spi.CommonPlatforms;

import java.io.File;

import org.jdom2.Element;

public class JreBundleConfig extends JdkProviderConfig {
    private static final String ELEMENT_NAME = "jreBundle";

    public static final String USE_PACK200 = "usePack200";
    public static final String OVERRIDE_JDK_RELEASE = "overrideJdkRelease";
    public static final String JRE_BUNDLE_SOURCE = "jreBundleSource";
    public static final String INCLUDED_JRE = "includedJre";
    public static final String MANUAL_JRE_ENTRY = "manualJreEntry";
    public static final String PLATFORM = "platform";

    private static final boolean DEFAULT_OVERRIDE_JDK_RELEASE = false;
    private static final JreBundleSource DEFAULT_JRE_BUNDLE_SOURCE = JreBundleSource.GENERATED;
    private static final String DEFAULT_INCLUDED_JRE = "";
    private static final boolean DEFAULT_MANUAL_JRE_ENTRY = false;
    private static final String DEFAULT_PLATFORM = CommonPlatforms.LINUX_AMD64;

    /**
     * Its default is assigned in the constructor from defaultUsePack200 rather than a constant, so
     * a subclass can change it; the same method gives the write default.
     */
    private boolean usePack200;// mutable
    private boolean overrideJdkRelease = DEFAULT_OVERRIDE_JDK_RELEASE; // mutable
    private JreBundleSource jreBundleSource = DEFAULT_JRE_BUNDLE_SOURCE;
    private String includedJre = DEFAULT_INCLUDED_JRE; // mutable
    private boolean manualJreEntry = DEFAULT_MANUAL_JRE_ENTRY;
    private String platform = DEFAULT_PLATFORM; // mutable

    public JreBundleConfig(TransformableConfig context) {
        super(context, JreBundleConfig.ELEMENT_NAME);
        usePack200 = defaultUsePack200();
    }

    public boolean isUsePack200() {
        return usePack200;
    }

    public void setUsePack200(boolean usePack200) {
        firePropertyChange(USE_PACK200, this.usePack200, usePack200);
        this.usePack200 = usePack200;
    }

    public boolean isOverrideJdkRelease() {
        return overrideJdkRelease;
    }

    public void setOverrideJdkRelease(boolean overrideJdkRelease) {
        firePropertyChange(OVERRIDE_JDK_RELEASE, this.overrideJdkRelease, overrideJdkRelease);
        this.overrideJdkRelease = overrideJdkRelease;
    }

    public JreBundleSource getJreBundleSource() {
        return jreBundleSource;
    }

    public void setJreBundleSource(JreBundleSource jreBundleSource) {
        firePropertyChange(JRE_BUNDLE_SOURCE, this.jreBundleSource, jreBundleSource);
        this.jreBundleSource = jreBundleSource;
    }

    public String getIncludedJreName(boolean resolve) {
        String result = resolvePath(includedJre, resolve);
        // When resolving, a trailing ".tar.gz" is cut off if something is left: "bundle.tar.gz"
        // gives "bundle". The name ".tar.gz" alone and unresolved names are returned unchanged,
        // and the match is case-sensitive.
        return resolve && result.endsWith(JreBundleCache.TAR_GZ_SUFFIX) && result.length() > JreBundleCache.TAR_GZ_SUFFIX.length() ? result.substring(0, result.length() - JreBundleCache.TAR_GZ_SUFFIX.length()) : result;
    }

    public void setIncludedJre(String includedJre) {
        firePropertyChange(INCLUDED_JRE, this.includedJre, includedJre);
        this.includedJre = includedJre;
    }

    public boolean isManualJreEntry() {
        return manualJreEntry;
    }

    public void setManualJreEntry(boolean manualJreEntry) {
        // fires no property change
        this.manualJreEntry = manualJreEntry;
    }

    public String getPlatform(boolean resolve) {
        return resolvePath(platform, resolve);
    }

    public void setPlatform(String platform) {
        firePropertyChange(PLATFORM, this.platform, platform);
        this.platform = platform;
    }

    /**
     *
     * @return true unless jre bundle source is {@link JreBundleSource#NONE} or a pre-created bundle has no name
     */
    public boolean isBundled() {
        return switch (jreBundleSource) {
            case NONE -> false;
            case PRE_CREATED -> !includedJre.trim().isEmpty();
            case GENERATED -> true;
        };
    }

    public void projectFileMoved(File oldProjectFile, File newProjectFile) {
        // The stored includedJre is rewritten only for manual entries; otherwise it is kept as is.
        copyFiles(oldProjectFile, newProjectFile);

        if (manualJreEntry) {
            includedJre = ProjectConfig.relativizePath(includedJre, newProjectFile, oldProjectFile);
        }
    }

    @Override
    protected boolean allowsOtherProviders() {
        return true;
    }

    public boolean isUsable() {
        // False unless overrideJdkRelease is set and the resolved release from the superclass is
        // non-blank. Subclasses can redefine the first condition through isOverridden.
        return isOverridden() && !getRelease(true).trim().isEmpty();
    }

    protected boolean isOverridden() {
        return overrideJdkRelease;
    }

    @Override
    protected void writeExtraConfig(Element jreBundleElement) {
        super.writeExtraConfig(jreBundleElement);

        writeAttribute(jreBundleElement, USE_PACK200, usePack200, defaultUsePack200());
        writeAttribute(jreBundleElement, OVERRIDE_JDK_RELEASE, overrideJdkRelease, DEFAULT_OVERRIDE_JDK_RELEASE);
        writeAttribute(jreBundleElement, JRE_BUNDLE_SOURCE, jreBundleSource, DEFAULT_JRE_BUNDLE_SOURCE);
        // includedJre is written and read with the path variants of the attribute calls, like
        // FileEntry's file.
        writePathAttribute(jreBundleElement, INCLUDED_JRE, includedJre, DEFAULT_INCLUDED_JRE);
        writeAttribute(jreBundleElement, MANUAL_JRE_ENTRY, manualJreEntry, DEFAULT_MANUAL_JRE_ENTRY);
        writeAttribute(jreBundleElement, PLATFORM, platform, DEFAULT_PLATFORM);
    }

    @Override
    protected void readExtraConfig(Element jreBundleElement) {
        super.readExtraConfig(jreBundleElement);

        // Each read passes the current field value as its fallback. jreBundleSource is the
        // XMLEnum read by its xmlValue.
        usePack200 = readAttribute(jreBundleElement, USE_PACK200, usePack200);
        overrideJdkRelease = readAttribute(jreBundleElement, OVERRIDE_JDK_RELEASE, overrideJdkRelease);
        jreBundleSource = readAttribute(jreBundleElement, JRE_BUNDLE_SOURCE, jreBundleSource);
        includedJre = readPathAttribute(jreBundleElement, INCLUDED_JRE, includedJre);
        manualJreEntry = readAttribute(jreBundleElement, MANUAL_JRE_ENTRY, manualJreEntry);
        platform = readAttribute(jreBundleElement, PLATFORM, platform);
    }

    /**
     * Hook for subclasses; the base default is false.
     */
    protected boolean defaultUsePack200() {
        return false;
    }
}
