/*
 * Edits the comma-separated wildcard exclude list of a directory entry through a single text
 * field. onRefresh copies the entry's exclude suffixes into the field, or clears it when no entry
 * is being edited. saveSettings writes the trimmed text back to the entry. The field is only
 * assigned in createComponents, so refreshing, laying out and saving all depend on that having run
 * first.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.files.DirEntry;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ExcludeSuffixesPage extends FileEntryHandler {
    public ExcludeSuffixesPage(FilesPanel filesPanel) {
        // pageName is a static field declared further down; static initialization finishes before
        // any constructor runs, so it is already set here.
        super(filesPanel, pageName);
        initPage();
    }

    @Override
    public String getTypeName() {
        return "Exclude suffixes";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        if (entry == null)
            suffixField.setText("");
        else {
            suffixField.setText(entry.getExcludeSuffixes(false));
        }
    }

    private static final String pageName = ExcludeSuffixesPage.class.getName();

    @Override
    protected String getDescription() {
        return "Specify file suffixes that should be excluded";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        // The single input of this page, read back in saveSettings and filled in onRefresh.
        suffixField = new UndoableTextField();
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", ""));
        panel.add(new HintComponent("Specify a comma separated list of wildcard entries. <br/><br/>" +
                                    "For example, if you want to exclude files from the selected directory that end with <tt>.txt</tt> and <tt>.java</tt>, as well as " +
                                    "<tt>.svn</tt> directories, enter <tt>*.txt,*.java,.svn</tt> in the text field below.<br/><br/>" +
                                    "This list is added to the global exclude defined on the \"File Options\" step.<br/><br/>"), "growx");
        panel.add(new JLabel("Excluded suffixes:"));
        panel.add(createVariableButton(suffixField), "growx");

        return panel;
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        // The text is trimmed before storing, so " *.txt,.svn " is saved as "*.txt,.svn".
        entry.setExcludeSuffixes(suffixField.getText().trim());
    }

    private JTextField suffixField;
}
