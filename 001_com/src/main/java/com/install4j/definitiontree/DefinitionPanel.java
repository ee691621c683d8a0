/*
 * Builds a split view with a configuration tree and its toolbar on the left and a card panel on
 * the right. The card panel shows an editor, a no-selection message or a multi-selection message.
 * Subclasses supply the tree, the no-selection message and how selected nodes populate the
 * content. buildUI must be called once to create the tree, button and cards before any other
 * method touches them. The panel tracks the editor currently shown so that switching, flushing or
 * releasing can call createContent on it, and it forwards modification notices to an optional
 * listener.
 */
package com.install4j.definitiontree;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.gui.view.View2;
import com.welneria.internal.util.ModificationListener;
import com.install4j.b.d.b.d.actions.NewContentAcceleratorAction;
import com.install4j.dialog.BeanSelectorSplitPane;
import com.install4j.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public abstract class DefinitionPanel<C, T extends ConfigTreePanel> extends JPanel {

    public static final String NEW_CONTENT_BUTTON_NAME = "newContentButton";

    /**
     * Used as both preferred and minimum size of the card panel, so the content side cannot be
     * squeezed below 300 by 300 pixels.
     */
    private final static Dimension CONTENT_SIZE = new Dimension(300, 300);
    private static final String NO_SELECTION_CARD = "noSelection";
    private static final String MULTI_SELECTION_CARD = "multiSelection";

    private T tree;
    private JButton newContentButton;
    private JPanel cardPanel;
    private CardLayout cardLayout;
    /**
     * Editor for the currently shown object; null while the no-selection or multi-selection card
     * is visible.
     */
    private TabbedConfigPanel<?, ?> currentEditor;
    private String title;
    private MainFrame project;
    private View2 contextHandler;
    /**
     * May be null; markModified checks for that.
     */
    private ModificationListener changeListener;

    public DefinitionPanel(MainFrame project, View2 contextHandler, ModificationListener changeListener) {
        this.project = project;
        this.contextHandler = contextHandler;
        this.changeListener = changeListener;
    }

    public MainFrame getProject() {
        return project;
    }

    @Nullable
    public View2 getContextHandler() {
        return contextHandler;
    }

    public ModificationListener getChangeListener() {
        return changeListener;
    }

    public T getTree() {
        return tree;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Clearing currentEditor means the next switchEditor call skips the createContent step for the
     * old editor.
     */
    public void showNoSelection() {
        currentEditor = null;
        cardLayout.show(cardPanel, NO_SELECTION_CARD);
    }

    public void onObjectSelected(C object) {
    }

    public void showMultiSelection() {
        currentEditor = null;
        cardLayout.show(cardPanel, MULTI_SELECTION_CARD);
    }

    public abstract void populateContent(ConfigTreeNode configTreeNode);

    // --------------------------------------------------------------
    // Initialization
    // --------------------------------------------------------------

    protected abstract T createTree();

    protected abstract String getNoSelectionMessage();

    /**
     * Order matters: createComponents makes the tree, button and card panel that layoutComponents
     * and createAccelerators then use.
     */
    protected void buildUI() {
        createComponents();
        layoutComponents();
        createAccelerators();
    }

    protected JPanel getCardPanel() {
        return cardPanel;
    }

    protected void showCard(String name) {
        cardLayout.show(cardPanel, name);
    }

    /**
     * Returns early when the current editor already edits the same config instance (identity, not
     * equals), so reselecting the same object does nothing. Otherwise the outgoing editor's
     * createContent runs before the new editor becomes current and gets its tab style.
     */
    protected void switchEditor(Object config, TabbedConfigPanel<?, ?> newEditor) {
        if (currentEditor != null) {
            if (currentEditor.getConfig() == config) {
                return;
            }
            currentEditor.createContent();
        }
        currentEditor = newEditor;
        currentEditor.applyTabStyle();
    }

    public void commitEditor() {
        if (currentEditor != null) {
            currentEditor.refresh();
        }
    }

    /**
     * With updateTree true, the tree update is deferred to a later event, so the selection
     * clearing and the no-selection card happen before it runs. With false, the tree is reread
     * synchronously first.
     */
    public void reload(boolean updateTree) {
        if (updateTree) {
            SwingUtilities.invokeLater(() -> tree.update());
        } else {
            tree.read();
        }
        tree.getTree().clearSelection();
        showNoSelection();
    }

    /**
     * Calls createContent on the current editor, if any, before asking the tree to synchronize its
     * config.
     */
    public void flushChanges() {
        if (currentEditor != null) {
            currentEditor.createContent();
        }
        tree.synchronizeConfig();
    }

    protected void createComponents() {
        // The tree must exist first because createNewContentButton builds the button from the
        // tree's new-content action.
        tree = createTree();

        newContentButton = createNewContentButton();
        newContentButton.setName(NEW_CONTENT_BUTTON_NAME);
        ToolBarAction.makeImageButton(newContentButton);

        // The layout is kept in a field so later show calls can switch cards by name.
        cardPanel = new JPanel(cardLayout = new CardLayout());
        cardPanel.setPreferredSize(CONTENT_SIZE);
        cardPanel.setMinimumSize(CONTENT_SIZE);
    }

    /**
     * Only a MenuButton gets a keyboard shortcut: while the tree has focus, the new-content
     * accelerator sets the button model's pressed state, as a mouse press would.
     */
    protected void createAccelerators() {
        if (newContentButton instanceof MenuButton) {
            ActionBindings.registerAction(JComponent.WHEN_FOCUSED, tree.getTree(), new AbstractAction() {
                {
                    putValue(AbstractAction.ACCELERATOR_KEY, NewContentAcceleratorAction.acceleratorKey);
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    newContentButton.getModel().setPressed(true);
                }
            });
        }
    }

    protected JButton createNewContentButton() {
        return new JButton(tree.getNewContentAction());
    }

    /**
     * One cell that grows and fills in both directions holds the split pane with the tree panel
     * and the card panel; cards are added after the card panel is placed.
     */
    protected void layoutComponents() {
        setLayout(new MigLayout("insets 0", "[grow, fill]", "[grow, fill]"));
        add(new BeanSelectorSplitPane(createTreePanel(), cardPanel));
        addCards();
    }

    private JPanel createTreePanel() {
        // First column grows for the tree; the second column holds the vertical toolbar at its
        // natural width.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow][]", "[grow]"));
        panel.add(tree, "grow");
        ToolBarBuilder builder = new ToolBarBuilder(false);
        configureToolbar(builder);
        panel.add(builder.createVerticalBox(), "growy");
        return panel;
    }

    /**
     * The new-content button goes first with leading priority; the other actions follow with early
     * priority, with spacers between groups and glue at the end.
     */
    protected void configureToolbar(ToolBarBuilder builder) {
        builder.appendComponent(newContentButton, ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(tree.getDeleteAction(), ToolBarBuilder.EARLY_PRIORITY);
        builder.appendButton(tree.getNewFolderAction(), ToolBarBuilder.EARLY_PRIORITY);
        builder.appendSpacer(ToolBarBuilder.EARLY_PRIORITY);
        builder.appendButton(tree.getRenameAction(), ToolBarBuilder.EARLY_PRIORITY);

        builder.appendButton(tree.getQuickSearchAction(), ToolBarBuilder.EARLY_PRIORITY);

        builder.appendSpacer(ToolBarBuilder.EARLY_PRIORITY);
        builder.appendButton(tree.getCutAction(), ToolBarBuilder.EARLY_PRIORITY);
        builder.appendButton(tree.getCopyAction(), ToolBarBuilder.EARLY_PRIORITY);
        builder.appendButton(tree.getPasteAction(), ToolBarBuilder.EARLY_PRIORITY);
        builder.appendGlue(ToolBarBuilder.EARLY_PRIORITY);
    }

    /**
     * The no-selection card is shown initially; the multi-selection text is fixed while the
     * no-selection text comes from the subclass.
     */
    protected void addCards() {
        addCard(MULTI_SELECTION_CARD, "Multiple selection");
        addCard(NO_SELECTION_CARD, getNoSelectionMessage());
        cardLayout.show(cardPanel, NO_SELECTION_CARD);
    }

    private void addCard(String name, String msg) {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(msg);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.CENTER);
        cardPanel.add(panel, name);
    }

    public void markModified() {
        if (changeListener != null) {
            changeListener.modified();
        }
    }

    public void clearTree() {
        getTree().clear();
    }

    /**
     * Same createContent call as in flushChanges but without synchronizing the tree; currentEditor
     * stays set.
     */
    public void releaseEditor() {
        if (currentEditor != null) {
            currentEditor.createContent();
        }
    }
}
