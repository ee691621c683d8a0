/*
 * Final wizard page that shows the generated code snippet and copies it to the system clipboard on
 * request. Each call to refreshContent reloads the text from getCallWizard().generateCode(). The
 * copy button's clicks go through this page's actionPerformed; events from any other source go to
 * the inherited handler. Cancel and next are hidden, and finish is shown again after
 * InvocationPage hides it.
 */
package com.install4j.integration.launcher.sections;

import com.welneria.internal.gui.HintComponent;
import com.install4j.integration.launcher.JavaCallPage;
import com.install4j.b.d.e.h.c.snippet.CodeSnippetVariables;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CodeSnippetPage extends InvocationPage {
    private static final String pageName = CodeSnippetPage.class.getName();

    private CodeSnippetVariables snippetArea;

    private JButton copyButton;


    public CodeSnippetPage(JavaCallPage wizard) {
        super(wizard, pageName);
        initPage();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An identity check on the event source picks out the copy button. Any other source, such
        // as a navigation button, goes to the base page.
        if (e.getSource() == copyButton) {
            copyToClipboard();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected String getSubtitle() {
        return "Copy and paste the generated code snippet";
    }

    @Override
    protected void createControls() {
        super.createControls();

        snippetArea = new CodeSnippetVariables();
        copyButton = new JButton("Copy To Clipboard");

        // InvocationPage.createControls hides finish, so it must be re-shown after the super call.
        // Cancel and next are hidden, so leaving the page means finishing or going back.
        finishButton.setVisible(true);
        cancelButton.setVisible(false);
        nextButton.setVisible(false);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        copyButton.addActionListener(this);
    }

    @Override
    public void refreshContent() {
        // The snippet is rebuilt on every refresh rather than once in createControls.
        snippetArea.setText(getCallWizard().generateCode());
        super.refreshContent();
    }

    @Override
    protected JPanel buildPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[][grow][]"));
        panel.add(new HintComponent("Below, you can copy the generated code snippet. Note that the import statements have to be moved to the top of the <tt>.java</tt> file.<br/><br/>"), "growx");
        panel.add(snippetArea, "newline, grow");
        panel.add(copyButton, "newline, align right");
        return panel;
    }

    private void copyToClipboard() {
        StringSelection stringSelection = new StringSelection(snippetArea.getText());
        // The same StringSelection is passed as both the contents and the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, stringSelection);
    }
}
