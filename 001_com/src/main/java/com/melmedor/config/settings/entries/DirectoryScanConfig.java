package com.melmedor.config.settings.entries;

import com.melmedor.config.settings.ClassPathItem;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/** A directory scanned (not recursively) for JAR and ZIP files of a class path or module path. */
public class DirectoryScanConfig extends FileLocation implements ClassPathItem {
    public static final String ELEMENT = "dirScan";
    private boolean failOnError;

    public DirectoryScanConfig(TransformableConfig root) {
        super(root, ELEMENT);
    }

    /** The path as written, or with variables resolved. */
    public String getPath(boolean resolve) {
        return getLocation(resolve);
    }

    @Override
    public boolean isFailOnError() {
        return failOnError;
    }

    @Override
    public void setFailOnError(boolean failOnError) {
        fire(FAIL_ON_ERROR, this.failOnError, failOnError);
        this.failOnError = failOnError;
    }

    @Override
    protected void writeExtra(Element element) {
        writeValue(element, FAIL_ON_ERROR, failOnError, false);
    }

    @Override
    protected void readExtra(Element element) {
        failOnError = readBoolean(element, FAIL_ON_ERROR, false);
    }
}
