/*
 * A JDK panel over JdkMode whose default mode is JDK, or whatever getJdkMode returns in a
 * subclass. One extra mode button comes before it: RUNTIME_JRE, or AUTO when isAutoModeSupported
 * is overridden to return true. The border's info label joins a localized prefix with the info
 * text passed in.
 */
package com.welneria.codeeditor.javadoc;

import com.welneria.codeeditor.actions.ComponentFactory;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.ModeHolder;
import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.JdkMode;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.ModificationListener;

import java.awt.Window;

import org.jetbrains.annotations.Nls;

public class JreSelectPanel<C extends EditableSetting>
            extends AbstractJdkPanel<C, JdkMode> {

    @Localizable
    private String info;

    public JreSelectPanel(Window owner, ComponentFactory<C> registry,
                           ModeHolder<JdkMode> modeHolder, ModificationListener changeListener,
                           @Localizable String info, String helpId, @Localizable String infoText) {

        // Passes false and calls initialize itself, so info is set before layout asks getInfoLabel
        // for it.
        super(owner, registry, modeHolder, changeListener, helpId, infoText, false);

        this.info = info;
        initialize();
    }

    // AbstractJdkPanel implementation

    @Override
    protected Class<JdkMode> getEnumClass() {
        return JdkMode.class;
    }

    @Override
    protected String getRowConstraints() {
        // "[nogrid]" is the row for the extra mode button added in addModeControls.
        return "[nogrid]";
    }

    @Override
    protected void addModeControls() {
        // "spanx|" is passed with the button that precedes the default-mode row.
        getModeCombo().addButton(this, isAutoModeSupported() ? JdkMode.AUTO : JdkMode.RUNTIME_JRE, "spanx|");
    }

    @Nls @Localizable
    @Override
    protected String getInfoLabel() {
        return buildInfoText();
    }

    protected JdkMode getJdkMode() {
        return JdkMode.JDK;
    }

    protected boolean isAutoModeSupported() {
        return false;
    }

    // private helpers

    @Localizable
    private String buildInfoText() {
        // Joins the localized prefix and info with a single space.
        return EditorMessages.getString("jdk.config.info.label") + " " + info;
    }

    @Override
    protected JdkMode getDefaultMode() {
        return getJdkMode();
    }
}
