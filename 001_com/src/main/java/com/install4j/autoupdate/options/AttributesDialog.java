/*
 * Hosts an attribute map selector in a dialog so a caller can load key/value pairs, let the user
 * edit them and read the result back. The selector reports each edit through modified(), which
 * sets a flag; the flag is cleared every time the dialog is shown, so isModified() describes only
 * the latest showing. Pressing OK saves the selector before the base class handles OK. Callers
 * load pairs with setAttributes before showing the dialog and read them with getAttributes after
 * it closes, together with isCanceled and isModified.
 */
package com.install4j.autoupdate.options;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.runtime.beans.KeyValuePair;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AttributesDialog extends BaseDialog2 implements ModificationListener {

    private VariableButtonFactory config;

    private AttributeMapSelector attributeSelector;
    private boolean modified;

    public AttributesDialog(JComponent relativeTo, VariableButtonFactory config) {
        super(SwingUtilities.getWindowAncestor(relativeTo));
        // The factory is stored before initDialog is called, and setupControls reads it when it
        // builds the selector, so the order of these two steps matters.
        setConfig(config);
    }

    private void setConfig(VariableButtonFactory config) {
        this.config = config;
        initDialog();
    }

    @Override
    protected String getTitleText() {
        return "Edit Additional Attributes";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The dialog passes itself as the modification listener, which is how modified() gets
        // called.
        attributeSelector = new AttributeMapSelector(this, config);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[][grow]"));
        panel.add(new JLabel("Additional attributes:"));
        panel.add(attributeSelector, "newline, grow");
        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return 400;
    }

    @Override
    protected int getFrameHeight() {
        return 400;
    }

    @Override
    protected void doOk() {
        attributeSelector.save();
        super.doOk();
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public void modified() {
        modified = true;
    }

    @Override
    public void setVisible(boolean b) {
        // The flag is reset only when the dialog is shown and not when it is hidden, so the caller
        // can still read it after the dialog closes.
        if (b) modified = false;
        super.setVisible(b);
    }

    public void setAttributes(List<KeyValuePair> attributes) {
        attributeSelector.setKeyValuePairs(attributes);
    }

    public List<KeyValuePair> getAttributes() {
        return attributeSelector.getKeyValuePairs();
    }

}
