/*
 * Keeps a list of extra file paths and saves it as one extraFiles element holding a file child per
 * path. ExtraFile turns a stored path into a File through the enclosing object's root.
 */
package com.melmedor.config;

import com.melmedor.launcher.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/** Additional files appended to the executable in "JAR in EXE" mode. */
public class ExtraFiles extends RootedConfig {
    private final List<ExtraFile> files = new ArrayList<>();

    public ExtraFiles(TransformableConfig root) {
        super(root);
    }

    /**
     * Returns the list itself, not a copy, so callers change the settings by editing it.
     */
    public List<ExtraFile> getFiles() {
        return files;
    }

    @Override
    public void write(Element element) {
        Element listElement = new Element("extraFiles");
        for (ExtraFile file : files) {
            Element child = new Element("file");
            // Separators become '/', so on Windows "lib\a.dll" is written as "lib/a.dll".
            writeValue(child, "path", file.path.replace(File.separatorChar, '/'));
            listElement.addContent(child);
        }
        element.addContent(listElement);
    }

    @Override
    public void read(Element element) {
        // Cleared first, so a second read replaces the list; with no extraFiles element the list
        // ends up empty.
        files.clear();
        Element listElement = element.getChild("extraFiles");
        if (listElement != null) {
            for (Element child : listElement.getChildren("file")) {
                files.add(new ExtraFile(readPath(child, "path", "")));
            }
        }
    }

    public class ExtraFile {
        private final String path;

        public ExtraFile(String path) {
            this.path = path;
        }

        /** The file, relative paths resolved against the project. */
        public File getFile() {
            // Resolved again on each call, so getName also works from the current root and
            // variables.
            return PathUtils.resolveFile(resolvePath(path, true), getRoot());
        }

        public String getName() {
            return getFile().getName();
        }
    }
}
