/*
 * A dialog for editing the list of JDKs in a JdkTable. Each time it is shown, the table is loaded
 * with copies of the registry editor's list. OK commits the open cell edit and writes the table's
 * list back to the editor, while cancel drops the open cell edit. If a pending name was set before
 * showing, activation asks whether to configure a JDK under that name and offers retries until one
 * is added or the user declines.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.SettingEditor;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.AppServices;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.KeyMappings;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class JdkConfigDialog<C extends EditableSetting> extends BaseDialog2 {

    private static final int FRAME_WIDTH = 700;
    private static final int FRAME_HEIGHT = 400;

    /**
     * Set by the panel before the dialog is shown, for a name the combo holds without a configured
     * JDK.
     */
    private String pendingName;
    private ComponentFactory<C> registry;
    private String helpId;
    private JdkTable<C> jdkTable;
    @Localizable
    private String notice;

    public JdkConfigDialog(Window owner, ComponentFactory<C> registry,
                           String helpId, @Localizable String notice) {
        // notice is assigned before init so it is available when the dialog content is built.
        super(owner);
        this.notice = notice;
        init(registry, helpId);
    }

    private void init(ComponentFactory<C> registry, String helpId) {
        this.registry = registry;
        this.helpId = helpId;
        initDialog();
    }

    public void setPendingName(String name) {
        this.pendingName = name;
    }

    @Override
    protected String getHelpId() {
        return helpId;
    }

    @Override
    protected String getTitleText() {
        return EditorMessages.getString("configure.jdks.title");
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The table is built with the dialog as parent and the same registry, so its added JDKs
        // come from the same editor.
        jdkTable = new JdkTable<C>(this, registry);
    }

    @Override
    protected JComponent createCenterPanel() {
        // The label and the optional notice share the first row ("split 2"); the table fills the
        // growing second row.
        JPanel panel = new JPanel(new MigLayout("wrap", "[grow]", "[][grow]"));
        panel.add(new JLabel(EditorMessages.getString("available.jdks.label")), "split 2");
        if (notice != null) {
            panel.add(new KeyMappings(notice));
        }
        panel.add(jdkTable, "newline, grow");
        return panel;
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // windowActivated fires on every activation; promptConfigure returns at once unless a
        // pending name is set.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                promptConfigure();
            }
        });
    }

    private void promptConfigure() {
        if (pendingName == null) {
            return;
        }

        // Cleared before asking, so later activations, such as when the prompt itself closes, do
        // not ask again.
        String name = pendingName;
        pendingName = null;

        Answer answer = AppServices.getInstance().askChoice(this,
                EditorMessages.getString("configure.jdk.alert"),
                EditorMessages.getPair("configure.jdk.message",
                          "No JDK is configured for the name\n\n{0}\n\nWould you like to configure this JDK?")
                          .format(name),
                Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE);

        if (answer == Answer.YES) {
            // addJdk returns null when the directory chooser is cancelled or the directory holds
            // no valid JVM.
            JdkTableModel added = jdkTable.addJdk(name);

            // keep asking until a JDK was added or the user declines
            while (added == null) {
                answer = AppServices.getInstance().askChoice(this,
                        EditorMessages.getString("configuring.jdk.failed.alert"),
                        EditorMessages.getPair("configuring.jdk.failed.message",
                                "The selection was not successful. No JDK is configured for the name\n\n{0}\n\nWould you like to try to configure this JDK again?")
                                .format(name),
                        Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE);

                if (answer != Answer.YES) {
                    break;
                }

                added = jdkTable.addJdk(name);
            }
        }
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
    public void setVisible(boolean b) {
        if (b) {
            // Reloads on every show, so edits from an earlier cancelled session are gone.
            jdkTable.setJdks(registry.createEditor().getJdks());
        }
        super.setVisible(b);
    }

    @Override
    protected void doOk() {
        // If the open cell edit does not stop, nothing is written and the dialog stays open.
        if (jdkTable.stopCellEditing()) {
            SettingEditor editor = registry.createEditor();
            editor.setJdks(jdkTable.getJdks());

            super.doOk();
        }
    }

    @Override
    protected void doCancel() {
        // Cancelling the cell edit first keeps a half-typed value out of the row.
        jdkTable.cancelCellEditing();
        super.doCancel();
    }
}
