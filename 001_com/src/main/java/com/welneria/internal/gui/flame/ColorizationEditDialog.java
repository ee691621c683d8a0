/*
 * A dialog that edits a single colorization: its pattern, match mode, exclude and case-sensitive
 * flags, and color. showAddDialog and showEditDialog preload the controls and then hand off to
 * showDialog. showDialog sets the title and pattern, shows the dialog and reads the controls after
 * setVisible returns, so it relies on the dialog blocking until it is closed. Unless the dialog
 * was canceled, showDialog returns a new Colorization built from the controls. The same instance
 * can be shown repeatedly, and the add path resets only the pattern and, when one is given, the
 * color. Match options from an earlier use therefore carry over.
 */
package com.welneria.internal.gui.flame;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.ColorComboBox;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.MatchOptions;
import com.jidesoft.combobox.ColorExComboBox;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorizationEditDialog extends BaseDialog2 {

    /**
     * Names set on the pattern field and color combo, so that other code can look these components
     * up by name.
     */
    public static final String PATTERN_FIELD = "patternTextField";
    public static final String COLOR_COMBO_BOX = "colorComboBox";

    private UndoableTextField patternField;
    private JCheckBox excludeCheckBox;
    private JCheckBox caseSensitiveCheckBox;
    private OptionComboBox<MatchOptions.MatchMode> matchModeCombo;
    private ColorExComboBox colorCombo;

    public ColorizationEditDialog(Window owner) {
        super(owner);
        initDialog();
    }

    @Nullable
    public Colorization showAddDialog(@NotNull String initialPattern, @Nullable Color initialColor) {
        // A null color leaves the combo's current color in place: blue at first, or the last color
        // chosen when the dialog is reused.
        if (initialColor != null) {
            colorCombo.setSelectedColor(initialColor);
        }
        return showDialog(initialPattern, Messages2.getString("add.colorization.action"));
    }

    @Nullable
    public Colorization showEditDialog(@NotNull Colorization selected) {
        // The existing colorization is only read here and never modified, because showDialog
        // always returns a new instance.
        MatchOptions matchOptions = selected.getMatchOptions();
        matchModeCombo.setSelectedOption(matchOptions.getMatchMode());
        excludeCheckBox.setSelected(matchOptions.isExclude());
        caseSensitiveCheckBox.setSelected(matchOptions.isCaseSensitive());
        colorCombo.setSelectedColor(selected.getColor());
        return showDialog(selected.getPattern(), Messages2.getString("edit.colorization.action"));
    }

    @Nullable
    private Colorization showDialog(@NotNull String pattern, @Nls String title) {
        setTitle(title);
        patternField.setText(pattern);
        // Execution continues only after the dialog closes, and the result is read from the
        // controls that the user left set.
        setVisible(true);
        if (isCanceled()) {
            return null;
        }
        // A fresh MatchOptions is built each time, so the returned colorization does not share an
        // options object with the one being edited.
        MatchOptions matchOptions = new MatchOptions()
                .setMatchMode(matchModeCombo.getSelectedOption())
                .setExclude(excludeCheckBox.isSelected())
                .setCaseSensitive(caseSensitiveCheckBox.isSelected());
        // The pattern is trimmed in the same way as doOk's emptiness check, so surrounding
        // whitespace is never stored.
        return new Colorization(patternField.getText().trim(), matchOptions, colorCombo.getSelectedColor());
    }

    @Override
    @Nls
    protected String getTitleText() {
        // An empty placeholder, because showDialog sets the real title for each add or edit call.
        return "";
    }

    @Override
    protected int getFrameWidth() {
        return 600;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        patternField = new UndoableTextField();
        patternField.setName(PATTERN_FIELD);
        // Enter goes through the doOk override, so the empty-pattern check also applies to the
        // keyboard path.
        patternField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // pressing enter in the pattern field confirms the dialog
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    doOk();
                }
            }
        });
        excludeCheckBox = new JCheckBox(Messages2.getString("exclude.checkbox"));
        // A new dialog starts as case-sensitive with the STARTS_WITH match mode.
        caseSensitiveCheckBox = new JCheckBox(Messages2.getString("case.sensitive.checkbox"), true);
        matchModeCombo = new OptionComboBox<MatchOptions.MatchMode>(MatchOptions.MatchMode.values());
        matchModeCombo.setSelectedOption(MatchOptions.MatchMode.STARTS_WITH);

        colorCombo = new ColorComboBox();
        colorCombo.setName(COLOR_COMBO_BOX);
        colorCombo.setAllowDefaultColor(false);
        // Blue is the starting color that showAddDialog keeps when it is given no initial color.
        colorCombo.setSelectedColor(new Color(0, 0, 255));
        colorCombo.setColorValueVisible(false);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // make sure the pattern gets focus when the dialog is activated
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                patternField.requestFocus();
            }
        });
    }

    @Override
    protected JComponent createCenterPanel() {
        // Three columns: label, match-mode combo and a growing pattern field. wrap starts a new
        // row after every third cell.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][][grow]"));
        panel.add(new JLabel(Messages2.getString("pattern.label")));
        panel.add(matchModeCombo);
        ComponentUtils.addWithDescription(
                patternField,
                "growx|",
                panel,
                Messages2.getString("flame.graph.pattern.description",
                        "If multiple patterns are matched, the color of the first pattern is used. " +
                        "When adding a pattern from the context menu, it is added at the top, " +
                        "so that the selected node is always colorized accordingly.")
        );
        // skip 2 leaves the first two columns empty, so both checkboxes share one cell under the
        // pattern field.
        panel.add(excludeCheckBox, "skip 2, split 2");
        panel.add(caseSensitiveCheckBox);
        panel.add(new JLabel(Messages2.getString("color.label")));
        panel.add(colorCombo, "spanx");
        return panel;
    }

    @Override
    protected void doOk() {
        // An empty or whitespace-only pattern shows a message and returns without calling
        // super.doOk, so the dialog stays open for correction.
        if (patternField.getText().trim().isEmpty()) {
            AppServices.getInstance().showMessage(this, Messages2.getString("no.empty.pattern.alert"), null, 2);
            return;
        }
        super.doOk();
    }
}
