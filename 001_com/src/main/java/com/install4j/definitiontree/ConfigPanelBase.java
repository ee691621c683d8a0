/*
 * Base for a Swing tab page that edits the config object held by its TabbedConfigPanel. It reads
 * that config and the DefinitionPanel handler through the tab panel, and reports edits to the
 * handler as modifications. Subclasses fill in the setup hooks and updateView.
 */
package com.install4j.definitiontree;

import com.welneria.internal.util.ModificationListener;
import com.melmedor.undo.ViewItemAction;
import com.install4j.ui.MainFrame;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public abstract class ConfigPanelBase<C extends Object, T extends ConfigTreePanel> extends JPanel implements ModificationListener {
    private TabbedConfigPanel<C,? extends T> tabPanel;

    protected ConfigPanelBase(TabbedConfigPanel<C,? extends T> tabPanel) {
        this.tabPanel = tabPanel;
        // The hooks run from this constructor before any subclass field initializers, so overrides
        // must not depend on subclass fields being set.
        initState();
        setupLayout();
        setupComponents();
    }

    abstract public void updateView();

    protected void initState() {
    }

    protected void setupLayout() {
    }

    protected void setupComponents() {
    }

    public TabbedConfigPanel<C,? extends T> getTabPanel() {
        return tabPanel;
    }

    public C getConfig() {
        return tabPanel.getConfig();
    }

    public DefinitionPanel<? super C,? extends T> getHandler() {
        return getTabPanel().getHandler();
    }

    public MainFrame getProject() {
        return getHandler().getProject();
    }

    public void loadIntoPanel() {
        getTabPanel().selectComponent(this);
    }

    @Nullable
    public ViewItemAction createListener() {
        // Yields null when the handler has no context handler, so callers must check the result.
        return getHandler().getContextHandler()!=null ? new ContentEditState<>(this) : null;
    }

    @Override
    public void modified() {
        getHandler().markModified();
    }
}
