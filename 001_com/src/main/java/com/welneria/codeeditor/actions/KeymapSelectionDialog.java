/*
 * Shows a dialog in which the user picks one of the selectable keymap styles as the starting
 * keymap for the code editor. On OK it activates that style, which also saves the keymap file.
 */
package com.welneria.codeeditor.actions;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class KeymapSelectionDialog extends BaseDialog2 {

    private EnumRadioButtonGroup<KeymapStyle> keymapSelector;

    public KeymapSelectionDialog(Window parent) {
        super(parent);
        initDialog();
    }

    @Override
    protected
    @Nls
    String getTitleText() {
        return EditorMessages.getString("select.keymap.title");
    }

    /**
     * Uses keymapSelector, so setupControls must have run before this panel is built.
     */
    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("wrap", "[grow]"));
        panel.add(new HintComponent(EditorMessages.getString("initial.keymap.selection.info", "Choose the IDE that you are most familiar with to select the initial keymap for the code editor.\n<p>\nYou can change the keymap at any later point in time by invoking <b>Settings->Keymap</b> in the menu\nof the editor dialog. In that dialog, you can also customize all keyboard shortcuts.\n</p>\n")), "growx, wrap 2*para");

        keymapSelector.addTo(panel);

        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return 500;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        // Only styles in SELECTABLE_STYLES are offered, so the choice is limited to that list and
        // not to every KeymapStyle.
        keymapSelector = new EnumRadioButtonGroup<>(KeymapStyle.SELECTABLE_STYLES);
    }

    @Override
    protected void doOk() {
        // The base OK handling runs first; the selected style is then activated through the shared
        // KeymapManager, whose activate writes the keymap file immediately.
        super.doOk();

        KeymapManager.getInstance().getSchemaManager().activate(keymapSelector.getSelectedValue());
    }
}
