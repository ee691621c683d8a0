/*
 * Base for Swing property editors that keeps the value being edited, its bean, the export options
 * and a modified flag. setParentWindow must come first: it stores the window as the InstallerFrame
 * and then runs the setupControls, setupComponent and setupEventHandlers hooks in that order,
 * which subclasses override to build their UI. setValue resets the flag and modified() raises it,
 * so isModified reports edits made since the last setValue.
 */
package com.install4j.runtime.beans.propertycustomizers;

import com.install4j.api.beaninfo.PropertyCustomizer;
import com.install4j.api.beans.Bean;
import com.install4j.gui.ExportOptions;
import com.install4j.gui.InstallerFrame;
import com.install4j.config.ExportOptionsAware;
import com.install4j.gui.controls.text.variables.VariableButton;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class AbstractPropertyCustomizer extends JPanel implements PropertyCustomizer, ExportOptionsAware.Listener {
    private InstallerFrame frame;
    private ExportOptions exportOptions;
    private boolean modified;
    private Object value;
    private Bean bean;

    @Override
    public void setParentWindow(Window window) {
        // The window is cast without a check, so a window that is not an InstallerFrame throws
        // ClassCastException here.
        frame = (InstallerFrame) window;
        // Controls are created before the layout step, so setupComponent can add controls built in
        // setupControls.
        setupControls();
        setupComponent();
        setupEventHandlers();
    }

    @Override
    public void setValue(Object value, Bean bean) {
        this.value = value;
        this.bean = bean;
        // A new value starts out unmodified even if earlier edits had set the flag.
        this.modified = false;
    }

    @Override
    public void setExportOptions(ExportOptions exportOptions) {
        this.exportOptions = exportOptions;
    }

    public ExportOptions getExportOptions() {
        return exportOptions;
    }

    public void cancel() {
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    public InstallerFrame getFrame() {
        return frame;
    }

    protected void setupControls() {
    }

    protected void setupComponent() {
    }

    protected void setupEventHandlers() {
    }

    public void modified() {
        this.modified = true;
    }

    /**
     * Uses the frame, so it works only after setParentWindow has run.
     */
    protected JComponent wrapTextField(final JTextField textField) {
        return VariableButton.wrap(textField, frame);
    }

    protected Object getValue() {
        return value;
    }

    protected Bean getBean() {
        return bean;
    }
}
