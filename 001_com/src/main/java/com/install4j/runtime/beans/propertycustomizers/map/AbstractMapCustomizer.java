/*
 * Base for property dialogs that edit a set of key/value pairs in a MapSelector table. Subclasses
 * turn the bean's property value into a list of KeyValuePair and save the edited list back, and
 * they can set labels, an optional footer and whether keys may repeat. The selector is created in
 * setupControls, so setParentWindow must run before setValue or ok. This customizer is the
 * selector's ModificationListener, so table edits set the modified flag it inherits.
 */
package com.install4j.runtime.beans.propertycustomizers.map;

import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.KeyValuePair;
import com.install4j.runtime.beans.propertycustomizers.AbstractPropertyCustomizer;
import com.welneria.internal.gui.BorderUtil;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.util.ModificationListener;

import java.awt.BorderLayout;
import java.util.List;

public abstract class AbstractMapCustomizer extends AbstractPropertyCustomizer implements ModificationListener {
    private MapSelector mapSelector;

    @Override
    public void setValue(Object value, Bean bean) {
        super.setValue(value, bean);
        // mapSelector is created in setupControls, so this throws NullPointerException if
        // setParentWindow has not run yet.
        mapSelector.setKeyValuePairs(getKeyValuePairs(value));
    }

    public abstract boolean isDuplicateKeysAllowed();

    protected abstract List<KeyValuePair> getKeyValuePairs(Object value);

    protected abstract void saveKeyValuePairs(List<KeyValuePair> keyValuePairs);

    @Override
    protected void setupControls() {
        super.setupControls();
        // The frame is passed as the selector's text field wrapper, and this object is passed as
        // its modification listener. The duplicate-key setting is read once here, so changing it
        // later has no effect on this selector.
        mapSelector = new MapSelector(this, getFrame(), getItemName(), getItemNamePlural(), getKeyName(), getValueName(), isDuplicateKeysAllowed());
    }

    /**
     * Returning null makes the selector fall back to its default item name.
     */
    protected String getItemName() {
        return null;
    }

    protected String getItemNamePlural() {
        return null;
    }

    protected String getKeyName() {
        return "key";
    }

    protected String getValueName() {
        return "value";
    }

    protected String getFooterText() {
        return null;
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        setLayout(new BorderLayout());
        add(mapSelector, "Center");
        String footerText = getFooterText();
        // With no footer text the South area stays empty and only the table is shown.
        if (footerText != null) {
            MultiLineLabel footerLabel = new MultiLineLabel(footerText);
            footerLabel.setBorder(BorderUtil.createEmptyBorder(5, 0, 5, 0));
            add(footerLabel, "South");
        }
    }

    @Override
    public boolean ok() {
        // save first ends any open cell edit and rebuilds the list from the table rows, so an edit
        // still in progress is kept.
        mapSelector.save();
        saveKeyValuePairs(mapSelector.getKeyValuePairs());
        // Always reports success; rows with invalid keys are not checked again here.
        return true;
    }
}
