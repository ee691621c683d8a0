/*
 * Keeps the project's launcher configurations as an item list, stored as a launchers element with
 * one launcher child per item. read replaces the current items rather than adding to them, and
 * writeLaunchers renders them into the HTML report through the shared item writer.
 */
package com.install4j.config;

import com.melmedor.config.ConfigClass;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.install4j.concepts.LaunchersStep;
import com.install4j.gui.concepts.launchers.LauncherListCellRenderer;

import java.io.PrintWriter;
import java.util.List;

import org.jdom2.Element;

@ConfigClass
public class LauncherConfigList extends ConfigItemList<LauncherConfig> {
    private static final String launchersKey = "launchers";

    public LauncherConfigList(TransformableConfig transformableConfig) {
        super(transformableConfig);
    }

    public LauncherConfig findLauncher(String launcherName) {
        // Lookup goes through the root project's findIn, which calls back with a project and ID,
        // and the name is then matched as an item ID in that project's launcher settings.
        return ((ProjectConfig) getRoot()).findIn(launcherName, (project, id) -> project.getLauncherSettings().findItemById(id));
    }

    @Override
    public void write(Element element) {
        Element launchers = new Element(launchersKey);
        for (LauncherConfig launcherConfig : getItems()) {
            launcherConfig.writeTo(launchers);
        }
        addElement(launchers, element);
    }

    @Override
    public void read(Element element) {
        // Items are cleared first, so a missing launchers element leaves the list empty.
        clearItems();
        Element launchers = element.getChild(launchersKey);
        if (launchers == null) {
            return;
        }
        // Only children named launcher are read, in document order.
        for (Element launcher : (List<Element>) launchers.getChildren("launcher")) {
            LauncherConfig launcherConfig = new LauncherConfig(getRoot());
            launcherConfig.readFrom(launcher);
            addItem(launcherConfig);
        }
    }

    public void writeLaunchers(PrintWriter pw, MainFrame mainFrame, ProjectSetting projectSetting) {
        // Passes the launchers step for the heading, a list renderer for the entries and the text
        // used when no launchers exist.
        writeItems(pw, mainFrame, projectSetting, LaunchersStep.class, new LauncherListCellRenderer(null), "no launchers defined");
    }
}
