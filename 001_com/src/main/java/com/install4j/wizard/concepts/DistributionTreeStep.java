/*
 * A wizard page for building the distribution tree: a file-set tree editor beside a vertical
 * toolbar. setupScroll creates the editor and an add menu button whose popup lists the editor's
 * new content, new folder, add files and add directory actions. applyStyle and createToolbar use
 * both, so setupScroll must run before them. Enabling the page queues a tree update, disabling
 * calls read on the tree, and onRefresh calls synchronizeConfig. The add keystroke, registered on
 * the inner tree, presses the menu button.
 */
package com.install4j.wizard.concepts;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.designer.tree.FileSetTreeEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DistributionTreeStep extends AutoInitPage {
    public static final String TITLE = "Define Distribution Tree";
    public static final String ADD_BUTTON_NAME = "addButton";

    /**
     * The same string FileOptionsStep and ViewResultsStep return from getConceptId.
     */
    public final static String FILES_KEY = "install4j.concepts.files";

    /**
     * Used for both the tooltip shortcut text and the accelerator registered in registerCallbacks,
     * so the key shown and the key bound stay the same.
     */
    private final static KeyStroke ADD_SHORTCUT = GuiConstants.ADD_KEYSTROKE;

    private FileSetTreeEditor tree;
    private MenuButton addMenuButton;

    public DistributionTreeStep(MainFrame mainFrame, boolean inline) {
        super(mainFrame, inline);
    }

    public FileSetTreeEditor getTree() {
        return tree;
    }

    @Override
    public String getConceptId() {
        return FILES_KEY;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you collect all files and directories that you would like to distribute with your media files. Use drag and drop to move entries in the definition tree.";
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        super.onEnabledChanged(enable);
        if (enable) {
            // Deferred with invokeLater so the update runs on the event queue after the current
            // event, while the read on disable happens at once.
            SwingUtilities.invokeLater(() -> tree.update());
        } else {
            tree.read();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        tree.synchronizeConfig();
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        tree = new FileSetTreeEditor(this);

        // Creation actions come first, then a separator, then the two actions that add existing
        // files or directories.
        final AppPopupMenu addMenu = new AppPopupMenu();
        addMenu.add(tree.getNewContentAction());
        addMenu.add(tree.getNewFolderAction());
        addMenu.addSeparator();
        addMenu.add(tree.getAddFilesAction());
        addMenu.add(tree.getAddDirectoryAction());

        addMenuButton = new MenuButton(Icons.ADD, addMenu);
        addMenuButton.setName(ADD_BUTTON_NAME);
        addMenuButton.setToolTipText("Add files and structure to the definition tree" + ActionBindings.getShortcutText(ADD_SHORTCUT));
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        setLayout(new MigLayout("insets 0", "[grow][]", "[grow]"));
        add(tree, "grow");
        add(createToolbar(), "growy");
    }

    /**
     * Three groups of editor actions are split by spacers, and every item uses LEADING_PRIORITY.
     * The closing glue takes the spare height, so the buttons sit at the top of the vertical box.
     * It reads addMenuButton and tree, so setupScroll must already have run.
     */
    private Box createToolbar() {
        final ToolBarBuilder builder = new ToolBarBuilder(false);

        builder.appendComponent(addMenuButton, ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(tree.getDeleteAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendSpacer(ToolBarBuilder.LEADING_PRIORITY);

        builder.appendButton(tree.getEditAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(tree.getRenameAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(tree.getQuickSearchAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendSpacer(ToolBarBuilder.LEADING_PRIORITY);

        builder.appendButton(tree.getCutAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(tree.getCopyAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendButton(tree.getPasteAction(), ToolBarBuilder.LEADING_PRIORITY);
        builder.appendGlue(ToolBarBuilder.LEADING_PRIORITY);

        return builder.createVerticalBox();
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        ActionBindings.registerAction(0, tree.getTree(), new AbstractAction() {
            {
                // Instance initializer giving the action ADD_SHORTCUT as its accelerator.
                putValue(Action.ACCELERATOR_KEY, ADD_SHORTCUT);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The shortcut runs no add action itself; it only sets the pressed flag on the add
                // button's model.
                addMenuButton.getModel().setPressed(true);
            }
        });
    }

    @Override
    public void stopEditing() {
        super.stopEditing();
        tree.stopEditing();
    }
}
