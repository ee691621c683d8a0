/*
 * File chooser filter that accepts directories and files ending in .html or .htm.
 */
package com.welneria.internal.html;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and HTML files in a file chooser.
 */
public class HtmlFileFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
        // Lower-casing first lets names such as PAGE.HTML match; directories pass so the chooser
        // can open them.
        String name = file.getName().toLowerCase();
        return file.isDirectory() || name.endsWith(".html") || name.endsWith(".htm");
    }

    @Override
    public String getDescription() {
        return "HTML files (*.html, *.htm)";
    }
}
