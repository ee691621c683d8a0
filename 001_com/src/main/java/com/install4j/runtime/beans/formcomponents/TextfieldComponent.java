/*
 * Builds a single-line JTextField from the replaced initial text and the column count.
 * createCenterComponent goes through the protected createTextField, so a subclass can build
 * another field type.
 */
package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A single line text field. Zero columns make the field fill the horizontal space.
 */
public class TextfieldComponent extends TextComponent {
    private int columns;
    private boolean enterGoesToNextScreen;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public boolean isEnterGoesToNextScreen() {
        return enterGoesToNextScreen;
    }

    public void setEnterGoesToNextScreen(boolean enterGoesToNextScreen) {
        this.enterGoesToNextScreen = enterGoesToNextScreen;
    }

    @Override
    public boolean isFillCenterHorizontal() {
        // With the default of zero columns this returns true and the field fills the row. Any
        // other count, such as 20, returns false.
        return columns == 0;
    }

    protected JTextField createTextField() {
        return new JTextField(getInitialText(), columns);
    }

    @Override
    public JComponent createCenterComponent() {
        return createTextField();
    }
}
