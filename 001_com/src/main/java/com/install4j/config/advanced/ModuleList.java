/*
 * Stores the module selection as an ordered list of mixed entries: default module sets, named
 * modules that can be excluded, and single jmod files or jmod directories. readFromXml uses
 * createModule to pick the entry class for each child of the modules element by its tag, and
 * writeToXml lets each entry write itself back into a new modules element. Each nested entry type
 * implements ModuleEntry.describe, which joins its tag with its distinguishing data. equals
 * compares the lists element by element, using the entry types' own equals.
 */
package com.install4j.config.advanced;

import com.melmedor.config.TransformableConfig;
import com.melmedor.config.ConfigElement;
import com.melmedor.config.entry.FileEntry;
import com.melmedor.config.entry.NamedEntry;
import com.install4j.config.ProjectConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleList extends ConfigElement {

    public final static String MODULES_TAG = "modules";
    private final static String DEFAULT_MODULES_TAG = "defaultModules";
    private final static String MODULE_TAG = "module";

    private final static String JMOD_TAG = "jmod";
    private final static String JMOD_DIRECTORY_TAG = "jmodDirectory";

    private List<ConfigElement> modules = new ArrayList<>();

    /**
     * Decides in writeToXml whether the modules element is added with addContent or through
     * appendChild.
     */
    private boolean embedded;

    public ModuleList(TransformableConfig context) {
        super(context);
    }

    public List<ConfigElement> getModules() {
        return modules;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    public void writeToXml(Element el) {
        Element modulesEl = new Element(MODULES_TAG);
        // Modules are written in list order, each as a child of the new element.
        for (ConfigElement module : modules) {
            module.writeToXml(modulesEl);
        }
        if (embedded) {
            el.addContent(modulesEl);
        } else {
            appendChild(modulesEl, el);
        }

    }

    @Override
    public void readFromXml(Element el) {
        Element modulesEl = el.getChild(MODULES_TAG);
        // When there is no modules element, the current list is left untouched.
        if (modulesEl != null) {
            modules.clear();
            for (Element child : modulesEl.getChildren()) {
                ConfigElement module = createModule(child.getName());
                // A child with an unknown tag gets null from createModule and is dropped without
                // notice, so it is gone after the next write.
                if (module != null) {
                    module.readFromXml(child);
                    modules.add(module);
                }
            }
        }
    }

    @Nullable
    private ConfigElement createModule(String name) {
        final ConfigElement result;
        // Each tag constant maps to one entry class, and every entry is built with the root
        // configuration as its context.
        switch (name) {
            case DEFAULT_MODULES_TAG:
                result = new DefaultModules(getRoot());
                break;
            case MODULE_TAG:
                result = new ExcludableModule(getRoot());
                break;
            case JMOD_TAG:
                result = new JModFile(getRoot());
                break;
            case JMOD_DIRECTORY_TAG:
                result = new JModDirectory(getRoot());
                break;
            default:
                result = null;
        }
        return result;
    }

    public void updatePaths(File oldProjectDir, File newProjectDir) {
        for (ConfigElement module : modules) {
            // Only FileEntry entries get a new path; among the types built here these are the jmod
            // files and directories. The new directory is passed before the old one.
            if (module instanceof FileEntry) {
                FileEntry moduleFile = (FileEntry) module;
                moduleFile.setPath(ProjectConfig.relativizePath(moduleFile.getPath(false), newProjectDir, oldProjectDir));
            }
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ModuleList other = (ModuleList) obj;
        // Objects.equals on the lists checks the size, then compares each pair in order with the
        // entries' own equals.
        return Objects.equals(modules, other.modules);
    }

    /**
     * Gives each entry a string summary of what it selects.
     */
    public interface ModuleEntry {
        String describe();
    }

    /**
     * Selects a predefined module set chosen by a RuntimeType, which is JRE by default.
     */
    public static class DefaultModules extends ConfigElement implements ModuleEntry {

        private static final String SET_TAG = "set";

        public static final RuntimeType DEFAULT_TYPE = RuntimeType.JRE;

        private RuntimeType type = DEFAULT_TYPE;

        public DefaultModules(TransformableConfig context) {
            super(context);
        }

        public RuntimeType getType() {
            return type;
        }

        @Override
        protected boolean isDefaultEntry() {
            return true;
        }

        public void setType(@NotNull RuntimeType type) {
            firePropertyChange(SET_TAG, this.type, type);
            this.type = type;
        }

        @Override
        public String describe() {
            // Joins the tag and the type key with no separator, so the result is defaultModules
            // followed directly by the key.
            return DEFAULT_MODULES_TAG + type.getKey();
        }

        @Override
        public void writeToXml(Element el) {
            // Builds its own defaultModules element that holds the set value, then appends it to
            // the parent.
            Element modEl = new Element(DEFAULT_MODULES_TAG);
            writeXmlEnum(modEl, SET_TAG, type);
            appendChild(modEl, el);
        }

        @Override
        public void readFromXml(Element el) {
            // Reads from the element it is given; ModuleList passes the defaultModules child
            // itself.
            type = (RuntimeType) readEnum(el, SET_TAG, type);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final DefaultModules other = (DefaultModules) obj;
            return type == other.type;
        }
    }

    /**
     * A module named by its entry name, which can be marked as excluded.
     */
    public static class ExcludableModule extends NamedEntry implements ModuleEntry {

        private static final String EXCLUDE_TAG = "exclude";

        public static final boolean DEFAULT_EXCLUDE = false;

        private boolean excluded = DEFAULT_EXCLUDE;

        public ExcludableModule(TransformableConfig context) {
            super(context, MODULE_TAG);
        }

        public boolean getExcluded() {
            return excluded;
        }

        public void setExcluded(boolean excluded) {
            firePropertyChange(EXCLUDE_TAG, this.excluded, excluded);
            this.excluded = excluded;
        }

        @Override
        public String describe() {
            // Gives the tag, then the name, then the #exclude suffix only when the module is
            // excluded.
            return MODULE_TAG + getName(true) + (excluded ? "#exclude" : "");
        }

        @Override
        protected void writeProperties(Element el) {
            super.writeProperties(el);
            // The literal false matches DEFAULT_EXCLUDE.
            writeBoolean(el, EXCLUDE_TAG, excluded, false);
        }

        @Override
        protected void readProperties(Element el) {
            super.readProperties(el);
            excluded = readBoolean(el, EXCLUDE_TAG, excluded);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final ExcludableModule other = (ExcludableModule) obj;
            // Two entries are equal when the name from getName(false) and the excluded flag both
            // match.
            return Objects.equals(this.getName(false), other.getName(false))
                    && excluded == other.excluded;
        }
    }

    /**
     * Shared base for jmod file and jmod directory entries; both describe themselves with their
     * tag followed by the resolved path and a size.
     */
    public static abstract class JModBase extends FileEntry implements ModuleEntry {

        public JModBase(TransformableConfig context, String tagName) {
            super(context, tagName);
        }

        @NotNull
        protected String getPathWithSize() {
            // Appends File.length() to the path from resolvePath(".") with no separator, so a
            // missing file adds 0. For example, a path /m/a.jmod with 1200 bytes gives
            // /m/a.jmod1200, which JModFile.describe then prefixes with jmod.
            final String path = resolvePath(".");
            return path + new File(path).length();
        }
    }

    public static class JModFile extends JModBase {

        public JModFile(TransformableConfig context) {
            super(context, JMOD_TAG);
        }

        @Override
        public String describe() {
            return JMOD_TAG + getPathWithSize();
        }
    }

    public static class JModDirectory extends JModBase {

        public JModDirectory(TransformableConfig context) {
            super(context, JMOD_DIRECTORY_TAG);
        }

        @Override
        public String describe() {
            return JMOD_DIRECTORY_TAG + getPathWithSize();
        }
    }
}
