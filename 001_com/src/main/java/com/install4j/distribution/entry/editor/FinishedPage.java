/*
 * Final wizard page that only shows a confirmation text. createComponents disables the back button
 * and relabels okButton as "OK". Pressing it makes the owning FilesPanel update its tree and then
 * hides the dialog; every other action goes to the base handler.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FinishedPage extends FileEntryHandler {

    public FinishedPage(FilesPanel filesPanel) {
        super(filesPanel, pageName);
        initPage();
    }

    @Override
    public String getTypeName() {
        return "Finished";
    }

    @Override
    protected String getDescription() {
        return "Finished";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        // Runs after super.createComponents, which is where backButton and okButton must already
        // exist.
        backButton.setEnabled(false);
        okButton.setText("OK");
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", ""));

        panel.add(new MultiLineLabel("Your addition to the distribution tree has been defined completely.\n\nTo add it to the distribution tree, please click on OK."), "growx");

        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            ((FilesPanel)getDialog()).updateTree();
            getDialog().setVisible(false);
        } else
            super.actionPerformed(e);
    }

    public static final String pageName = FinishedPage.class.getName();
}
