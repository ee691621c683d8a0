/*
 * Lets the user pick an application template from a tree shown in a registry dialog. createModel
 * builds the tree: it holds only the empty template when the project already uses templates, and
 * otherwise the empty template plus the applications from the template project. If reading the
 * templates throws, the stack trace is shown in an error dialog and an empty model is returned so
 * the selection dialog still opens. The filter is hidden, all typed text is accepted, and leaves
 * are drawn with the application icon.
 */
package com.install4j.autoupdate.template;

import com.welneria.internal.gui.ErrorDialog;
import com.welneria.internal.gui.registry.RegistryDialog;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.welneria.internal.util.StringUtils;
import com.install4j.editor.application.ApplicationNode;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import org.jetbrains.annotations.Nls;

public class TemplateSelectionDialog extends RegistryDialog<ApplicationTemplate> {
    private static final String HELP_ID = "install4j.concepts.autoUpdate";
    private ElementEditorPanel owner;

    public TemplateSelectionDialog(ElementEditorPanel owner) {
        super(owner.getOwnerWindow());
        this.owner = owner;
        // owner is assigned before initDialog is called, because createModel reads the project
        // config through it.
        initDialog();
    }

    @Override
    protected String getItemSuffix() {
        return "application template";
    }

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getTitleText() {
        return "Select an Application Template";
    }

    @Override
    protected RegistryTreeModel createModel() {
        try {
            // isUsingTemplates is passed as the tree's emptyOnly flag, so a project that already
            // uses templates is offered only the empty template.
            return new TemplateTree(owner.getFrame().getProjectConfig().isUsingTemplates());
        } catch (Exception e) {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.setHeaderText("There was an error while reading the application templates:");
            errorDialog.setStackTrace(StringUtils.getStackTrace(e));
            errorDialog.setVisible(true);
        }
        // This line is reached only after an exception, because the try block returns on success.
        return new RegistryTreeModel();
    }

    @Override
    protected boolean acceptsText(String s) {
        return true;
    }

    @Override
    @Nls
    protected String getHeaderText() {
        return "Available application templates:";
    }

    @Override
    protected RegistryDialog.CellRenderer createRenderer() {
        return new TemplateCellRenderer();
    }

    @Override
    protected boolean isFilterShown() {
        return false;
    }

    private static class TemplateCellRenderer extends RegistryDialog.CellRenderer {
        private TemplateCellRenderer() {
            // Every leaf gets the small form of the application icon.
            setLeafIcon(ApplicationNode.APPLICATION_ICON.small());
        }
    }
}
