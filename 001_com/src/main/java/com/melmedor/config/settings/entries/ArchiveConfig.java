/*
 * Stores an archive's location through FileLocation and adds one fail-on-error flag, which the
 * writeExtra and readExtra hooks save alongside the location.
 */
package com.melmedor.config.settings.entries;

import com.melmedor.config.settings.ClassPathItem;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/** A JAR or ZIP archive of a class path or module path. */
public class ArchiveConfig extends FileLocation implements ClassPathItem {
    public static final String ELEMENT = "archive";
    private boolean failOnError;

    public ArchiveConfig(TransformableConfig root) {
        super(root, ELEMENT);
    }

    /** The path as written, or with variables resolved. */
    public String getPath(boolean resolve) {
        // Delegates to the inherited location, so getPath and setArchivePath share one value.
        return getLocation(resolve);
    }

    public void setArchivePath(String path) {
        setLocation(path);
    }

    @Override
    public boolean isFailOnError() {
        return failOnError;
    }

    @Override
    public void setFailOnError(boolean failOnError) {
        // Fires before the field changes, so a listener still reads the old flag.
        fire(FAIL_ON_ERROR, this.failOnError, failOnError);
        this.failOnError = failOnError;
    }

    @Override
    protected void writeExtra(Element element) {
        writeValue(element, FAIL_ON_ERROR, failOnError, false);
    }

    @Override
    protected void readExtra(Element element) {
        // A missing attribute reads as false, the same default the writer passes.
        failOnError = readBoolean(element, FAIL_ON_ERROR, false);
    }
}
