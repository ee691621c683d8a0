package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.dialog.FrameProvider;
import com.install4j.ui.MainFrame;
import com.jidesoft.grid.Property;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Dialog that edits the value of one property of a bean editor. The dialog size is remembered
 * under the dialog key.
 */
public abstract class AbstractPropertyEditDialog extends BaseDialog2 implements ValueEditor {

    private FrameProvider target;
    private Property property;
    private Object value;

    /**
     * The window of the target, or the main frame if the target is not shown in a window.
     */
    public static Window getWindow(FrameProvider target) {
        Window window = target instanceof Component ? SwingUtilities.getWindowAncestor((Component) target) : null;
        return window != null ? window : target.getFrame();
    }

    /**
     * The bean editor behind a target, or null if the target is not a bean editor.
     */
    public static ElementEditorPanel toTarget(FrameProvider target) {
        return target instanceof ElementEditorPanel ? (ElementEditorPanel) target : null;
    }

    protected AbstractPropertyEditDialog(Window owner, FrameProvider target) {
        super(owner);
        this.target = target;
        if (shouldInitOnConstruct()) {
            initDialog();
        }
    }

    /**
     * False for subclasses that set up their own fields first and then call initWithOwner.
     */
    protected boolean shouldInitOnConstruct() {
        return true;
    }

    protected void initWithOwner(FrameProvider target) {
        this.target = target;
        initDialog();
    }

    protected abstract String getDialogKey();

    @Override
    protected String getPersistenceKey() {
        return getDialogKey();
    }

    /**
     * The bean editor that opened the dialog.
     */
    public ElementEditorPanel getTarget() {
        return toTarget(target);
    }

    public MainFrame getFrame() {
        return target.getFrame();
    }

    protected Property getProperty() {
        return property;
    }

    @Override
    public void setProperty(Property property) {
        this.property = property;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getEditedValue() {
        return value;
    }
}
