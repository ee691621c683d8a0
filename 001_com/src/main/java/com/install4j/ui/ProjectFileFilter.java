/*
 * File chooser filter for project files, matched by their extension and given a fixed description.
 */
package com.install4j.ui;

import com.install4j.runtime.filechooser.MultiFileFilter;

public class ProjectFileFilter extends MultiFileFilter {
    public static final String EXTENSION = ".install4j";

    public ProjectFileFilter() {
        super(EXTENSION, "install4j projects");
    }
}
