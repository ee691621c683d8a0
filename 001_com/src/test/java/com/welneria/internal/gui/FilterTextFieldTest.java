/*
 * Checks that a toggle-button model handed to a filter text field drives its filter. Selecting the
 * case-sensitive model makes the filter case sensitive, and selecting the exclude model makes it
 * exclusive, each without changing the other flag.
 */
package com.welneria.internal.gui;

import org.junit.jupiter.api.Test;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class FilterTextFieldTest {

    @Test
    void sharedCaseSensitiveModelTogglesCaseSensitivity() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FilterTextField field = new FilterTextField.DefaultFilterTextField();
            JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
            // The model is given to the field before it is selected. The field therefore has to
            // follow later changes of a shared model, not just read its state once.
            field.setCaseSensitiveModel(model);
            model.setSelected(true);
            assertTrue(field.getFilter().isCaseSensitive());
            // The exclude flag stays off, which shows the two models are not wired to the same
            // flag.
            assertFalse(field.getFilter().isExclude());
        });
    }

    @Test
    void sharedExcludeModelTogglesExclusion() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FilterTextField field = new FilterTextField.DefaultFilterTextField();
            JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
            field.setExcludeModel(model);
            model.setSelected(true);
            assertTrue(field.getFilter().isExclude());
            assertFalse(field.getFilter().isCaseSensitive());
        });
    }
}
