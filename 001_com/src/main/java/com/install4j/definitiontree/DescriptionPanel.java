/*
 * Config panel with a header text, an optional variable chooser button, and a word-wrapping
 * undoable text area bound to a subclass-provided description getter and setter. initState creates
 * the components, setupLayout places them and updateView rebinds the text area to the current
 * description. layoutContent and updateView use components created in initState, so initState must
 * run first.
 */
package com.install4j.definitiontree;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableTextArea;
import com.melmedor.undo.PrimitiveValueSource;
import com.melmedor.undo.ValueGetter;
import com.install4j.editor.variables.VariableChooserButton;

import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class DescriptionPanel<C, T extends ConfigTreePanel> extends ConfigPanelBase<C, T> {

    public final static String TEXT_AREA_NAME = "configDescriptionTextArea";

    private final static Rectangle EMPTY_BOUNDS = new Rectangle(0, 0, 0, 0);

    private UndoableTextArea textArea;
    private BaseScrollPane textAreaScrollHelper;
    private JButton extraButton;

    public DescriptionPanel(TabbedConfigPanel<C, ? extends T> handler) {
        super(handler);
    }

    protected abstract String getDescription();

    protected abstract void setDescription(String description);

    protected abstract String getHeaderText();

    protected abstract String getFooterText();

    @Override
    public void updateView() {
        // Binding again on each update points the text area at the current object's description.
        // The scroll to the top-left corner runs later on the event thread, after the binding has
        // set the text.
        textArea.bind((PrimitiveValueSource<String>) this::getDescription, this::setDescription);
        SwingUtilities.invokeLater(() -> textArea.scrollRectToVisible(EMPTY_BOUNDS));
    }

    @Override
    protected void initState() {
        super.initState();
        textArea = new UndoableTextArea(this::createListener, getProject());
        textArea.setName(TEXT_AREA_NAME);
        // The footer text is registered as the undo subject of the text area.
        UndoSupport.setSubject(getFooterText(), textArea);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        textArea.putClientProperty("showI18nVariables", Boolean.TRUE);
        // Runtime variables are only offered when a subclass returns true from
        // isRuntimeVariablesShown.
        if (isRuntimeVariablesShown()) {
            textArea.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
        }

        textAreaScrollHelper = new BaseScrollPane(textArea);
        if (isVariablesButtonShown()) {
            extraButton = new VariableChooserButton(textArea, getProject());
        }
    }

    protected boolean isRuntimeVariablesShown() {
        return false;
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setLayout(new MigLayout("insets 0", "[grow]"));
        layoutContent();
    }

    protected void layoutContent() {
        add(wrapComponent(new MultiLineLabel(getHeaderText())), formatText("growx, wrap para"));
        add(wrapComponent(textAreaScrollHelper), formatText("newline, push, grow"));
        // extraButton is null when isVariablesButtonShown returned false during initState.
        if (extraButton != null) {
            add(wrapComponent(extraButton), formatText("newline"));
        }
    }

    /**
     * Identity hooks that let subclasses wrap each component or adjust its layout constraint.
     */
    protected JComponent wrapComponent(JComponent component) {
        return component;
    }

    protected String formatText(String s) {
        return s;
    }

    protected boolean isVariablesButtonShown() {
        return true;
    }

}
