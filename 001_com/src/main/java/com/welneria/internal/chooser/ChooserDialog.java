/*
 * Base chooser dialog that lets the user open an item, save under a name, or just view a list of
 * named items; subclasses supply the texts, titles and icon. choose stores the mode and items,
 * shows the dialog, then builds a ChooseResult from the ChooserPanel it created as its selector.
 * The mode field is shared state read by the title, the OK button, focus handling and the panel's
 * field visibility, so it must be set before any of those run.
 */
package com.welneria.internal.chooser;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.selector.ListEditorDialog;
import com.welneria.internal.gui.selector2.ElementSelector;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class ChooserDialog<T extends Named> extends ListEditorDialog {

    private static final int FRAME_WIDTH = 400;
    private static final int FRAME_HEIGHT = 400;

    /**
     * Stays OPEN until choose sets it; every mode-dependent method here and in the panel reads
     * this field.
     */
    private ChooserAction mode = ChooserAction.OPEN;

    // ==============================================================
    // Construction
    // ==============================================================

    public ChooserDialog(Window parent) {
        super(parent);
        initDialog();
    }

    // ==============================================================
    // Abstract Methods
    // ==============================================================

    protected abstract String getItemName(boolean pluralize);

    @Nls
    protected abstract String getDeleteMessage(int count);

    protected abstract Icon getItemIcon();

    // ==============================================================
    // Required Methods
    // ==============================================================

    @NotNull
    @Nls
    protected abstract String getFileName();

    @NotNull
    @Nls
    protected abstract String getShowTitle();

    @NotNull
    @Nls
    protected abstract String getOpenTitle();

    @NotNull
    @Nls
    protected abstract String getSaveTitle();

    @NotNull
    @Nls
    public abstract String getAddText();

    @NotNull
    @Nls
    public abstract String getAddDescription();

    @NotNull
    @Nls
    public abstract String getEditDescription();

    @NotNull
    @Nls
    public abstract String getEditPrompt();

    @NotNull
    @Nls
    public abstract String getEditTitle();

    /**
     * The result is read from the panel only once setVisible returns.
     */
    public ChooseResult<T> choose(ChooserAction mode, List<T> items) {
        initialize(mode, items);
        setVisible(true);
        return buildResult();
    }

    private ChooseResult<T> buildResult() {
        // The cast holds because createSelector returns the ChooserPanel built by createListPanel.
        ChooserPanel<T> panel = (ChooserPanel<T>)getSelector();
        // On cancel both name and selected are null, so ChooseResult.isCanceled is true, yet the
        // possibly edited items are still returned.
        if (isCanceled()) {
            return new ChooseResult<T>(
                    null, null,
                    getItems());
        }
        else {
            T selected = panel.getSelectedObject();
            String name = panel.getNameText();
            // Focusing the name field clears the selection, so in SAVE mode the item is looked up
            // by the typed name: typing an existing name "A" yields that item, a new name yields
            // null.
            if (selected == null) {
                selected = panel.findByName(name);
            }
            return new ChooseResult<T>(
                    name, selected,
                    getItems());
        }
    }

    private void initialize(ChooserAction mode, List<T> items) {
        // Mode is stored first because updateVisibility, resolveTitle and updateOkButton all read
        // it.
        this.mode = mode;
        unlock();
        setItems(items);

        ((ChooserPanel)getSelector()).updateVisibility();

        setTitle(resolveTitle());

        // The OK caption follows the mode, e.g. SAVE shows the save.action label.
        getOkButton().setText(getActionText(mode));
        updateOkButton();
    }

    @NotNull
    @Nls
    private String resolveTitle() {
        return switch(getMode()) {
            case SHOW -> getShowTitle();
            case OPEN -> getOpenTitle();
            case SAVE -> getSaveTitle();
        };
    }

    public ChooserAction getMode() {
        return mode;
    }

    @Override
    protected String getTitleText() {
        // Empty because initialize sets the real title per mode.
        return "";
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // Each time the dialog is shown, focus is placed according to the current mode.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                ((ChooserPanel)getSelector()).updateFocus();
            }
        });
    }

    @Override
    protected ElementSelector createSelector() {
        return createListPanel();
    }

    /**
     * Overridable so subclasses can supply their own ChooserPanel subclass.
     */
    protected ChooserPanel<T> createListPanel() {
        return new ChooserPanel<T>(this);
    }

    @Override
    protected void doOk() {
        // Saving under a name an item already has asks for confirmation; answering NO returns
        // before super.doOk runs.
        if (mode == ChooserAction.SAVE) {
            if (((ChooserPanel<T>)getSelector()).hasDuplicateName() &&
                    AppServices.getInstance().askChoice(
                            this, Messages2.getString("confirm.overwrite.alert"),
                            getFileName(),
                            Answer.YES, Answer.NO, 3) == Answer.NO) {
                return;
            }
        }
        super.doOk();
    }

    protected void updateOkButton() {
        // SHOW is always enabled, OPEN needs a selected item, SAVE needs a non-blank name; because
        // getNameText trims, a name of only spaces disables OK.
        boolean isEnabled = switch(mode) {
            case SHOW -> true;
            case OPEN -> ((ChooserPanel<T>)getSelector()).getSelectedObject() != null;
            case SAVE -> !((ChooserPanel<T>)getSelector()).getNameText().isEmpty();
        };
        getOkButton().setEnabled(isEnabled);
    }

    /**
     * Defaults to the enum's label; subclasses may override it for their own captions.
     */
    @Nls
    protected String getActionText(ChooserAction action) {
        return action.toString();
    }

}
