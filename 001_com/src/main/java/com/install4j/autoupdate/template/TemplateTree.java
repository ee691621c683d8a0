/*
 * Builds the template tree. An empty custom application always comes first; unless emptyOnly is
 * set, it is followed by one leaf for each application in the shared template project, placed
 * under folder nodes derived from its slash-separated configured name.
 */
package com.install4j.autoupdate.template;

import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.welneria.internal.gui.registry.RootNode;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.ProjectConfig;

public class TemplateTree extends RegistryTreeModel {
    public TemplateTree(boolean emptyOnly) throws Exception {
        ((RootNode) root).add(new TemplateTreeNode(
                new ApplicationTemplate("Empty custom application", null,
                        "You can use this empty template as a starting point for any custom application.")));

        if (!emptyOnly) {

            for (ApplicationConfig config : ProjectConfig.getTemplates().getInstallerGuiConfig().getApplications()) {
                // Template paths are slash-separated; the last element is the display name
                String path = config.getConfiguredName(false);
                String[] pathElements = path.split("/");

                // The whole array, including the last element, is passed to ensurePath. For a
                // configured name a/b/c, the leaf is named c; a name without slashes yields a
                // single element.
                RegistryNode parent = ensurePath(pathElements);

                String name = pathElements[pathElements.length - 1];
                parent.add(new TemplateTreeNode(new ApplicationTemplate(name, config)));
            }
        }
    }}
