/*
 * Builds the tree of compiler variables shown in the variable selector dialog. populate fills the
 * root in a fixed order. When the model is not editable, the predefined system variables and an
 * environment folder come first. Then come the project's own compiler variables, and last a
 * "Merged variables" folder with one subfolder per enabled merged project, nested recursively.
 * defaultValueFor supplies the help text for the fixed folder titles.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.registry.LeafNode;
import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RootNode;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.editor.variables.VariableTreeModel;

import java.io.IOException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompilerVariableTree extends VariableTreeModel {

    /**
     * Used both as the environment folder's title and as a case label in defaultValueFor, so the
     * folder and its help text share one string.
     */
    private final static String ENVIRONMENT_TITLE = "Environment variables";

    public CompilerVariableTree(CompilerVariablesDialog parent) {
        super(parent);
    }

    @Override
    protected void populate() {
        // System and environment entries are added only when the model is not editable; in
        // editable mode the tree holds only project and merged variables.
        if (!isEditable()) {
            addSystemVariables(ProjectConfig2.COMPILER_SYSTEM_VARIABLES);
            addEnvironmentVariables();
        }

        RootNode root = (RootNode) this.root;
        // The current project's variables go directly under the root, not into a folder.
        addNodeVariables(getProject(), root);

        // The merged folder is built detached and inserted only if something was added. A project
        // with no enabled merged projects, or whose merged projects define no variables, therefore
        // shows no empty folder.
        LeafNode mergedNode = new LeafNode("Merged variables", "");
        addTypeVariables(getProject(), mergedNode);
        if (mergedNode.getChildCount() > 0) {
            insertSorted(mergedNode, root);
        }
    }

    // recursively adds the variables of enabled merged projects
    private void addTypeVariables(ProjectConfig project, RegistryNode root) {
        // Each enabled merged project becomes its own folder. A disabled entry is skipped along
        // with any merged projects nested inside it.
        for (MergedProject configFilter : project.getApplicationSettings().getMergedProjects().getMergedProjects()) {
            if (configFilter.getEnabled()) {
                RegistryNode parent = new LeafNode(configFilter.getConfiguredName(false), "");
                // If a load throws IOException, the stack trace is printed and only that
                // entry is skipped.
                ProjectConfig mergedProjectConfig;
                try {
                    mergedProjectConfig = configFilter.getMergedProjectConfig();
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                // The merged project's own variables are added first, then its merged projects as
                // subfolders, so the tree nesting mirrors the nesting of merged projects.
                addNodeVariables(mergedProjectConfig, parent);
                addTypeVariables(mergedProjectConfig, parent);
                // Same rule as for the top-level merged folder: a folder is kept only if it or
                // some descendant folder holds a variable.
                if (parent.getChildCount() > 0) {
                    insertSorted(parent, root);
                }
            }
        }
    }

    private void addNodeVariables(ProjectConfig project, RegistryNode root) {
        addVariableNodes(project.getApplicationSettings().getCompilerVariables().getConfigs(), root);
    }

    private void addEnvironmentVariables() {
        LeafNode environment = getOrAddLeaf(ENVIRONMENT_TITLE, (RootNode) root);
        Map<String, String> env = System.getenv();
        for (String envName : env.keySet()) {
            // Each environment variable becomes a node with an empty value, named "env." plus the
            // variable name, e.g. PATH becomes env.PATH. EnvironmentVariableNode strips the prefix
            // for display, and CompilerVariablesDialog.formatValue uses it to read the live value.
            insertSorted(new EnvironmentVariableNode(new VariableDefinition("env." + envName, "")), environment);
        }
    }

    @Override
    protected @NotNull @Localizable String defaultValueFor(String name) {
        // Only the fixed folder titles get help text; every other name, including project folders,
        // gets the empty string.
        return switch (name) {
            case "Media-specific variables" -> "These compiler variables depend on the properties of a media file and can only be used in a context where a media file is compiled.";
            case "Project-specific variables" -> "These compiler variables depend on your project configuration and have values that are valid outside of the context of compiling specific media files.";
            case "Machine-specific variables" -> "These compiler variables do not depend on the project configuration, but only on the build machine. They are replaced at compile-time, so they do not reflect properties at runtime.";
            case "System variables" -> "System variables are pre-defined. You can also add your own compiler variables by clicking on \"Edit\" in the top-right corner. User-defined compiler variables can be overridden externally and for each media file.";
            case ENVIRONMENT_TITLE -> "Environment variable values will be replaced at compile time and not at runtime.";
            default -> "";
        };
    }
}
