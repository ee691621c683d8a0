/*
 * An editor for a table cell that holds a Javadoc location. It is a text field with a browse
 * button, and the button opens a popup menu with two ways to fill the field: typing a web API URL
 * into a dialog, or picking a local directory through the owning JDK table. Both ways end in
 * setPathText, which writes the text and commits the edit only when a value came back. bindTable
 * must run before either menu action, because both actions read jdkTable.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.AppServices;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.InputDialog;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.columns.ConfigurableTable;
import com.welneria.internal.gui.editors.ButtonTextFieldEditor;
import com.jidesoft.grid.EditorContext;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class JavadocDirectoryEditor extends ButtonTextFieldEditor {
    public static final EditorContext javadocDirectoryContext = new EditorContext("javadocDirectory");

    private JdkTable<?> jdkTable;

    /**
     * jdkTable stays null until this runs, and both popup actions use it.
     */
    @Override
    protected void bindTable(JTable table) {
        super.bindTable(table);
        // The casts assume the bound table is a ConfigurableTable whose config is a JdkTable. Any
        // other table fails here with a ClassCastException.
        jdkTable = (JdkTable<?>) ((ConfigurableTable) table).getConfig();
    }

    /**
     * Left empty, so only the text field and the button make up the editor.
     */
    @Override
    protected void addExtraComponents(List<JComponent> components) {
    }

    @Override
    protected void addButtons(List<JComponent> buttons) {
        // init button
        AppPopupMenu popupMenu = new AppPopupMenu();
        popupMenu.add(new AbstractAction() {
            {
                putValue(NAME, EditorMessages.getString("javadoc.url.action"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // calculate default API URL from javadoc dir
                final String url = getSelectedUrl();
                // prompt for API URL with default calculated
                final String newUrl = new InputDialog(BaseFrame.getActiveFrame()) {}
                        .setTitleText(EditorMessages.getString("javadoc.api.url.title"))
                        .setText(url)
                        .setMessage(EditorMessages.getString("javadoc.api.url.label"))
                        .setValidator((value, context) -> {
                            boolean valid = value.startsWith("http://") || value.startsWith("https://");
                            if (!valid) {
                                AppServices.getInstance().showMessage(jdkTable,
                                        EditorMessages.getString("invalid.url.alert"),
                                        EditorMessages.getString("invalid.url.message"),
                                        JOptionPane.ERROR_MESSAGE);
                            }
                            return valid;
                        })
                        .showDialog();

                // if user cancels then don't change
                // if user hits OK with no change then just update with same value..
                setPathText(newUrl);
            }
        });
        popupMenu.add(new AbstractAction() {
            {
                putValue(NAME, EditorMessages.getString("javadoc.directory.action"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The current text becomes the starting directory. A null result falls through
                // setPathText, so the field keeps its old value.
                String path = jdkTable.chooseDirectory(new File(_textField.getText()),
                        EditorMessages.getString("choose.javadoc.dir.title"));
                setPathText(path);
            }
        });
        MenuButton initButton = new MenuButton(Icons.BROWSE, popupMenu);
        initButton.setToolTipText(EditorMessages.getString("javadoc.choose.description")
                + ActionBindings.getKeyStrokeText(buttonKeyStroke));
        buttons.add(initButton);
        // Binds the same buttonKeyStroke that the tooltip shows to a click on the button, so the
        // popup can be opened from the keyboard while editing the text field.
        ActionBindings.registerKeyAction(0, initButton, getTextField(), ignored -> {
                    initButton.doClick();
                },
                buttonKeyStroke.getKeyCode(), buttonKeyStroke.getModifiers());
    }

    /**
     * A null path leaves both the field and the committed value untouched. Any other path is
     * committed at once, so the table sees it without further user action.
     */
    private void setPathText(String path) {
        if (path != null) {
            _textField.setText(path);
            commitEdit();
        }
    }

    private String getSelectedUrl() {
        String url = "";
        // Uses the row that is being edited. When getRowAt gives null, the prefill stays the empty
        // string.
        final JdkTableModel selectedRow = jdkTable.getRowAt(jdkTable.getTable().getEditingRow());
        if (selectedRow != null) {
            url = selectedRow.getNormalizedJavadocDir();
        }
        return url;
    }
}
