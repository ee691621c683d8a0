/*
 * A 600 by 400 dialog for managing the colorization list. Its selector is a ColorizationListPanel
 * that is bound back to this dialog, so list changes call this dialog's lock. The center panel is
 * the base panel with an extra multi-line hint label.
 */
package com.welneria.internal.gui.flame;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.selector.ListEditorDialog;
import com.welneria.internal.gui.selector2.ElementSelector;

import java.awt.Window;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;

public class ColorizationsDialog extends ListEditorDialog {

    public ColorizationsDialog(Window owner) {
        super(owner);
        initDialog();
    }

    protected ColorizationListPanel createListPanel() {
        // Passing this dialog is what lets the panel's getDialog cast succeed.
        return new ColorizationListPanel(this);
    }

    @Override
    protected JComponent createCenterPanel() {
        JComponent mainPanel = super.createCenterPanel();
        // The hint label is appended after whatever the base center panel already contains.
        mainPanel.add(new MultiLineLabel(
                Messages2.getString("colorization.actions.label")
        ));
        return mainPanel;
    }

    @Override
    @Nls
    protected String getTitleText() {
        return Messages2.getString("manage.colorizations.action");
    }

    @Override
    protected int getFrameWidth() {
        return 600;
    }

    @Override
    protected int getFrameHeight() {
        return 400;
    }

    @Override
    protected ElementSelector createSelector() {
        return createListPanel();
    }

}
