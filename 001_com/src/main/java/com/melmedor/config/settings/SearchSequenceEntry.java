/*
 * Declares the four kinds of runtime search entry and a factory that maps an element name to the
 * matching kind. Registry and installations entries carry no data and write an empty element.
 * Directory entries keep their location through FileLocation, and environment-variable entries
 * store one variable name.
 */
package com.melmedor.config.settings;

import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/** One place where a launcher looks for a Java runtime; the kinds are nested here. */
public interface SearchSequenceEntry {
    /** Creates the entry an element describes, or null for an unknown element. */
    static RootedConfig create(Element element, TransformableConfig root) {
        // The case labels are the ELEMENT constants of the nested classes, so renaming one changes
        // both what is written and what is recognised here.
        RootedConfig entry = switch (element.getName()) {
            case RegistryEntry.ELEMENT -> new RegistryEntry(root);
            case InstallationsEntry.ELEMENT -> new InstallationsEntry(root);
            case DirectoryEntry.ELEMENT -> new DirectoryEntry(root);
            case EnvVarEntry.ELEMENT -> new EnvVarEntry(root);
            default -> null;
        };
        if (entry != null) {
            // Each new entry reads the same element that selected it, so its read method sees its
            // own attributes directly.
            entry.read(element);
        }
        return entry;
    }

    /** The Windows registry (and the standard locations). */
    class RegistryEntry extends RootedConfig implements SearchSequenceEntry, UniqueEntry {
        static final String ELEMENT = "registry";

        public RegistryEntry(TransformableConfig root) {
            super(root);
        }

        @Override
        public void write(Element element) {
            element.addContent(new Element(ELEMENT));
        }
    }

    /** Runtimes of earlier installations of the application. */
    class InstallationsEntry extends RootedConfig implements SearchSequenceEntry, UniqueEntry {
        static final String ELEMENT = "installations";

        public InstallationsEntry(TransformableConfig root) {
            super(root);
        }

        @Override
        public void write(Element element) {
            element.addContent(new Element(ELEMENT));
        }
    }

    /** A directory that holds a runtime. */
    class DirectoryEntry extends FileLocation implements SearchSequenceEntry {
        static final String ELEMENT = "directory";
        /**
         * The flag is set only through setBundled; this class neither writes nor reads it.
         */
        private boolean bundled;

        public DirectoryEntry(TransformableConfig root) {
            super(root, ELEMENT);
        }

        public String getDirectory(boolean resolve) {
            return getLocation(resolve);
        }

        public boolean isDisabled() {
            return !isEnabled();
        }

        public boolean isBundledJre() {
            return bundled;
        }

        public void setBundled(boolean bundled) {
            this.bundled = bundled;
        }
    }

    /** An environment variable that points to a runtime. */
    class EnvVarEntry extends RootedConfig implements SearchSequenceEntry {
        static final String ELEMENT = "envVar";
        private String variableName = "";

        public EnvVarEntry(TransformableConfig root) {
            super(root);
        }

        public String getVariableName(boolean resolve) {
            return resolvePath(variableName, resolve);
        }

        public void setVariableName(String variableName) {
            // Fires under the property name "name" before assigning, matching the XML attribute
            // name.
            fire("name", this.variableName, variableName);
            this.variableName = variableName;
        }

        @Override
        public void write(Element element) {
            Element child = new Element(ELEMENT);
            writeValue(child, "name", variableName);
            element.addContent(child);
        }

        @Override
        public void read(Element element) {
            // The writer wraps the name in a new child, while this reads the attribute from the
            // element it is given. A missing attribute yields an empty name instead of keeping the
            // current one.
            variableName = readString(element, "name", "");
        }
    }
}
