/*
 * Base for XML-backed config elements that belong to a root TransformableConfig and resolve their
 * paths through it. The root is held through a transient weak reference. getRoot is therefore null
 * when no root was given, after the root was collected, or after deserialization, and relative
 * resolution then returns paths unchanged. Subclasses also get list read and write helpers and a
 * name property that fires change events.
 */
package com.melmedor.config;

import com.welneria.internal.util.XmlProperties;
import com.install4j.api.Util;
import com.install4j.runtime.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jdom2.Element;

public abstract class RootedConfig extends XmlProperties {
    public static final String PATH_LIST_SEPARATOR_VARIABLE = "${compiler:sys.pathlistSeparator}";

    private transient WeakReference<TransformableConfig> rootRef;
    private String name = "";

    protected RootedConfig(TransformableConfig root) {
        rootRef = new WeakReference<TransformableConfig>(root);
    }

    public TransformableConfig getRoot() {
        // rootRef is null when serialization skipped the field, and a cleared reference also
        // yields null.
        return rootRef == null ? null : rootRef.get();
    }

    /** The copy keeps this config's root, which serialization leaves out. */
    @Override
    public XmlProperties copy() {
        RootedConfig copy = (RootedConfig)super.copy();
        copy.rootRef = rootRef;
        return copy;
    }

    public void setRoot(TransformableConfig newRoot, boolean deep) {
        this.rootRef = new WeakReference<>(newRoot);
    }

    protected String resolvePath(String path, boolean relative) {
        // With no root, even a relative path is returned as given.
        if (relative && getRoot() != null) {
            return getRoot().getPathResolver().resolve(path);
        } else {
            return path;
        }
    }

    protected List<String> resolvePaths(List<String> paths, boolean relative) {
        if (relative && getRoot() != null) {
            return paths.stream().map(p -> resolvePath(p, true)).collect(Collectors.toList());
        } else {
            return paths;
        }
    }

    protected String resolveHomePath(String path, boolean relative) {
        if (relative) {
            // Relative paths are resolved through the root and environment variables are
            // substituted. A leading ~ and separator then becomes user.home, so on Unix ~/lib
            // turns into the home directory plus /lib.
            path = replaceEnvVariables(resolvePath(path, true));
            if (path.startsWith("~" + File.separatorChar)) {
                return System.getProperty("user.home") + File.separator + path.substring(2);
            } else {
                return path;
            }
        } else {
            return path;
        }
    }

    private String replaceEnvVariables(String string) {
        return StringUtil.replaceVariable(string, (varName, keepIfUnresolved, defaultVars) -> {
            Map<String, String> env = System.getenv();
            // On Windows the upper-cased name is tried first, then the name as written; a variable
            // absent under both gives null.
            if (Util.isWindows()) {
                String newVarName = varName.toUpperCase();
                String s = env.get(newVarName);
                if (s != null) {
                    return s;
                }
            }
            return env.get(varName);
        });
    }

    protected String unresolvePath(String path, boolean relative) {
        if (relative) {
            // Relative unresolving needs a root, because unlike resolvePath this does not check
            // getRoot for null.
            return getRoot().getPathResolver().unresolve(path);
        } else {
            return path;
        }
    }

    /** The display name of the element (lists show it; renaming sets it). */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Listeners receive the old and new name before the field changes.
        fire("name", this.name, name);
        this.name = name;
    }

    /** Whether this config takes part; subclasses that can be switched off override it. */
    protected boolean isEnabled() {
        return true;
    }

    /** A copy of this config (see XmlProperties.copy). */
    public XmlProperties createCopy() {
        return copy();
    }

    @Override
    protected boolean isNullPath(String value) {
        // A path of /dev/null counts as no path.
        return value.equals("/dev/null");
    }

    protected final void writeListIfChanged(Element rootElement, String elementName, List<String> currentList, List<String> originalList) {
        // Preserve mode always writes the list; otherwise it is written only when it differs from
        // the original under element-wise equals.
        if (isPreserve() || !Objects.equals(currentList, originalList)) {
            writeList(rootElement, elementName, currentList);
        }
    }

    protected final void readList(Element rootElement, String name, List<String> list) {
        Element listElement = rootElement.getChild(name);
        // A missing element leaves the list untouched. A present one replaces the list's content
        // with the text of every child, whatever the child's name.
        if (listElement != null) {
            list.clear();
            Iterator it = listElement.getChildren().iterator();
            while (it.hasNext()) {
                Element element = (Element) it.next();
                list.add(element.getText());
            }
        }
    }
}
