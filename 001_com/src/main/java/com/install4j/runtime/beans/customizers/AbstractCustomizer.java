/*
 * Base for tabbed customizer panels: setParentWindow stores the owning MainFrame and runs the
 * three setup hooks in order, then creates its own PropertyChangeSupport. Listener methods route
 * to the Swing component's own listener list until that support exists, and to the support
 * afterwards. stopEditing delegates to the subclass's save, and wrapTextField uses the stored
 * frame, so both rely on setParentWindow having run first.
 */
package com.install4j.runtime.beans.customizers;

import com.install4j.api.beaninfo.CustomizerCallback;
import com.install4j.config.ConfigReportWriter;
import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.welneria.internal.gui.BaseTabbedPanel;

import java.awt.Window;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JTextField;

public abstract class AbstractCustomizer extends BaseTabbedPanel implements CustomizerCallback, ConfigReportWriter.ExportOptionsSetter, Customizer {
    private MainFrame frame;
    private PropertyChangeSupport propertyChangeSupport;
    private ProjectSetting exportOptions;

    public void setParentWindow(Window parent) {
        // The cast throws ClassCastException if the parent window is not a MainFrame.
        this.frame = (MainFrame) parent;
        setupControls();
        setupComponent();
        setupEventHandlers();
        // Created after the setup hooks, so a listener added during setup goes to the component's
        // own list rather than this support, and a subclass calling getPropertyChangeSupport
        // during setup gets null.
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    protected abstract void save();

    public void setExportOptions(ProjectSetting export) {
        this.exportOptions = export;
    }

    public ProjectSetting getExportOptions() {
        return exportOptions;
    }

    public void stopEditing() {
        save();
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (propertyChangeSupport == null) {
            super.addPropertyChangeListener(l);
        } else {
            propertyChangeSupport.addPropertyChangeListener(l);
        }
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        if (propertyChangeSupport == null) {
            super.removePropertyChangeListener(l);
        } else {
            propertyChangeSupport.removePropertyChangeListener(l);
        }
    }

    public MainFrame getFrame() {
        return frame;
    }

    protected PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    protected void setupControls() {
    }

    protected void setupComponent() {
        setBackground(null);
    }

    protected void setupEventHandlers() {
    }

    public JComponent wrapTextField(JTextField textField) {
        return VariableChooserButton.createButton(textField, frame);
    }
}
