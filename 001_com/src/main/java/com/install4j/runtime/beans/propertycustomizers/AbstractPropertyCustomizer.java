/*
 * Base Swing panel for property customizers. Setting the parent window stores it as the main
 * frame, then runs three empty setup hooks in order: controls, component, then event handlers.
 * setValue stores the value and bean and clears the modified flag, which only modified() sets
 * again.
 */
package com.install4j.runtime.beans.propertycustomizers;

import com.install4j.api.beaninfo.PropertyCustomizer;
import com.install4j.api.beans.Bean;
import com.install4j.config.ConfigReportWriter.ExportOptionsSetter;
import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractPropertyCustomizer extends JPanel implements PropertyCustomizer, ExportOptionsSetter {
    private MainFrame frame;
    private ProjectSetting exportOptions;
    private boolean modified;
    private Object value;
    private Bean bean;

    @Override
    public void setParentWindow(Window parentWindow) {
        // The cast throws ClassCastException unless the parent window is a MainFrame; the frame is
        // stored before the hooks run because wrapTextField needs it.
        this.frame = (MainFrame) parentWindow;
        setupControls();
        setupComponent();
        setupEventHandlers();
    }

    @Override
    public void setValue(Object value, Bean bean) {
        this.value = value;
        this.bean = bean;
        // Each new value starts unmodified, so isModified reports only changes made after this
        // call.
        modified = false;
    }

    @Override
    public void setExportOptions(ProjectSetting exportOptions) {
        this.exportOptions = exportOptions;
    }

    public ProjectSetting getExportOptions() {
        return exportOptions;
    }

    public void cancel() {
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public MainFrame getFrame() {
        return frame;
    }

    protected void setupControls() {
    }

    protected void setupComponent() {
    }

    protected void setupEventHandlers() {
    }

    public void modified() {
        modified = true;
    }

    protected JComponent wrapTextField(JTextField textField) {
        return VariableChooserButton.createButton(textField, frame);
    }

    protected Object getValue() {
        return value;
    }

    protected Bean getBean() {
        return bean;
    }
}
