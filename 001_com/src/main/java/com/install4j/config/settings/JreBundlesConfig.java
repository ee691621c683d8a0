package com.install4j.config.settings;

import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * The project's defaults for generated JRE bundles: the JDK provider and release the bundles are
 * made from, their modules, and the location from which installers download dynamic bundles.
 */
public class JreBundlesConfig extends JdkProviderConfig {
    private static final String JRE_BUNDLES_ELEMENT = "jreBundles";
    private static final String DEFAULT_LOCATION = "defaultLocation";

    private String defaultLocation = "";

    public JreBundlesConfig(TransformableConfig root) {
        super(root, JRE_BUNDLES_ELEMENT);
    }

    @Override
    protected boolean allowsOtherProviders() {
        return true;
    }

    public String getDefaultLocation(boolean resolve) {
        return resolvePath(defaultLocation, resolve);
    }

    public void setDefaultLocation(String defaultLocation) {
        firePropertyChange(DEFAULT_LOCATION, this.defaultLocation, defaultLocation);
        this.defaultLocation = defaultLocation;
    }

    @Override
    protected void writeExtraConfig(Element jdkConfig) {
        writeString(jdkConfig, DEFAULT_LOCATION, defaultLocation, "");
    }

    @Override
    protected void readExtraConfig(Element jdkConfig) {
        defaultLocation = readString(jdkConfig, DEFAULT_LOCATION, defaultLocation);
    }
}
