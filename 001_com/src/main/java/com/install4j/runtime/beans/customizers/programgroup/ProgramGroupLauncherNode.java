/*
 * Tree node for a project launcher shown in the program group; its name is the last segment of the
 * launcher's menu path, which falls back to the configured name when no menu name is set. Renaming
 * writes either the configured name or replaces the last segment of the menu name. The launcher is
 * transient: serialization writes its id and menu path, getName uses the stored path until pasted
 * looks the launcher up by id in the target project, creating a new one if none is found.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.definitiontree.NamedNode;
import com.install4j.definitiontree.RefreshableConfigNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProgramGroupLauncherNode extends RefreshableConfigNode implements NamedNode {
    private transient LauncherConfig config;
    private transient String launcherId;
    private transient String menuPath;

    /**
     * A launcher with menu name "" and configured name "App" gives "App"; menu name "Tools/App" is
     * returned as is.
     */
    public static String getMenuPath(LauncherConfig launcherConfig) {
        String menuName = launcherConfig.getMenuName(false);
        return menuName.isEmpty() ? launcherConfig.getConfiguredName(false) : menuName;
    }

    public ProgramGroupLauncherNode(LauncherConfig config) {
        super(config.getConfiguredName(false));
        this.config = config;
    }

    public void setUserObject(Object o) {
        super.setUserObject(o);
        String menuName = config.getMenuName(false);
        if (menuName.isEmpty()) {
            config.setName(o.toString());
        } else {
            // Takes the last separator of either kind; with none, lastIndex is -1 and the whole
            // menu name is replaced, while "Tools\App" renamed to "Run" gives "Tools\Run".
            int lastIndex = Math.max(menuName.lastIndexOf('\\'), menuName.lastIndexOf('/'));
            config.setMenuName(menuName.substring(0, lastIndex + 1) + o.toString());
        }
    }

    public LauncherConfig getConfig() {
        return config;
    }

    public String getName() {
        // Config is null between deserialization and pasted, so the path saved by writeObject is
        // used.
        String menuPath = config == null ? this.menuPath : getMenuPath(config);
        int lastIndex = Math.max(menuPath.lastIndexOf('\\'), menuPath.lastIndexOf('/'));
        return lastIndex > -1 ? menuPath.substring(lastIndex + 1) : menuPath;
    }

    public void setName(String name) {
        setUserObject(name);
    }

    @Override
    public void pasted(ProjectConfig project, boolean copy) {
        super.pasted(project, copy);

        // The id was stored by readObject.
        config = project.getLauncherSettings().findItemById(launcherId);
        if (config == null) {
            config = new LauncherConfig(project);
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();

        // Written in the same order readObject reads them: id first, then menu path.
        s.writeUTF(config.getId());
        s.writeUTF(getMenuPath(config));
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();

        launcherId = s.readUTF();
        menuPath = s.readUTF();
    }

    @Override
    protected Object getConfigForRefresh() {
        return config;
    }
}
