/*
 * Renders program-group tree nodes. Entry nodes get a file or URL icon, their simple name and a
 * note with the URL, or the target path plus an administrator marker; launcher nodes get the
 * launcher icon, name and executable path with separators converted to the platform's. During HTML
 * export, entries carrying extra settings are added to annotatedConfigs and tagged with a
 * superscript number equal to their position there, which callers can match through
 * getAnnotatedConfigs.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.config.associations.LauncherConfig;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.install4j.gui.concepts.launchers.LauncherListCellRenderer;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;
import com.install4j.runtime.beans.screens.components.ProgramGroupFileConfig;
import com.install4j.runtime.beans.screens.components.ProgramGroupUrlConfig;
import com.jidesoft.swing.StyledLabelBuilder;
import com.welneria.internal.gui.Icons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class ProgramGroupTreeCellRenderer extends DefinitionTreeCellRenderer {
    public static final Icon ICON_FILE = Icons.FILE;
    public static final Icon ICON_URL = Icons.URL;
    /**
     * Grows by one for each annotatable entry rendered during export and is not cleared here, so
     * numbering continues across renders.
     */
    private List<ProgramGroupEntryConfig> annotatedConfigs = new ArrayList<ProgramGroupEntryConfig>();

    public ProgramGroupTreeCellRenderer(ProgramGroupDefinitionTree tree) {
        super(tree);
    }

    public List<ProgramGroupEntryConfig> getAnnotatedConfigs() {
        return annotatedConfigs;
    }

    protected void handleContentNode(RefreshableConfigNode node, StyledLabelBuilder labelBuilder) {
        if (node instanceof ProgramGroupFileNode) {
            ProgramGroupEntryConfig config = ((ProgramGroupFileNode) node).getConfig();
            setIcon(getIcon(config));
            labelBuilder.add(config.getSimpleName());
            boolean annotatable = false;
            if (config instanceof ProgramGroupUrlConfig) {
                ProgramGroupUrlConfig urlConfig = (ProgramGroupUrlConfig) config;
                labelBuilder.add(" (" + urlConfig.getUrl() + ")", COLOR_NOTE);
                // A URL entry is annotated only when it has an icon file.
                annotatable = urlConfig.getIconFile() != null;
            } else if (config instanceof ProgramGroupFileConfig) {
                ProgramGroupFileConfig fileConfig = (ProgramGroupFileConfig) config;
                File file = fileConfig.getTarget();
                if (file != null) {
                    // The note is opened here and closed after the optional marker, giving for
                    // example " (bin/app, run as administrator)".
                    labelBuilder.add(" (" + file.getPath(), COLOR_NOTE);
                    if (fileConfig.isRunAsAdministrator()) {
                        labelBuilder.add(", run as administrator", COLOR_NOTE);
                    }
                    labelBuilder.add(")", COLOR_NOTE);
                }
                // File entries are annotated when they have an icon file or non-empty arguments.
                annotatable = fileConfig.getIconFile() != null || !fileConfig.getArguments().isEmpty();
            }
            if (isExportToHTML() && annotatable) {
                annotatedConfigs.add(config);
                labelBuilder.add(" <sup><b>(");
                // The number is the list size after adding, so the first annotated entry is
                // numbered 1.
                labelBuilder.add(String.valueOf(annotatedConfigs.size()));
                labelBuilder.add(")</b></sup>");
            }
        } else if (node instanceof ProgramGroupLauncherNode) {
            LauncherConfig config = ((ProgramGroupLauncherNode) node).getConfig();
            setIcon(LauncherListCellRenderer.getLauncherIcon(config, false));
            labelBuilder.add(((ProgramGroupLauncherNode) node).getName());
            // Both backslash and slash become the platform separator, so "bin\app" shows as
            // "bin/app" where the separator is '/'.
            labelBuilder.add(" (" + config.getExecutablePath(false).replace('\\', File.separatorChar).replace('/', File.separatorChar) + ")", COLOR_NOTE);
        }
    }

    private Icon getIcon(ProgramGroupEntryConfig config) {
        if (config instanceof ProgramGroupUrlConfig) {
            return ICON_URL;
        }
        if (config instanceof ProgramGroupFileConfig) {
            return ICON_FILE;
        }
        return null;
    }
}
