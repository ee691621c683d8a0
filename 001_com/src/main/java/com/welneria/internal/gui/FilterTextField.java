/*
 * Turns a LabeledTextField into a filter input. The trimmed text, together with the match mode,
 * case-sensitive and exclude choices from the popup menu, forms a TextFilter. applyFilter calls
 * the subclass hook onFilterChanged only when the text or the filter differs from the last applied
 * pair. Enter, the apply button and option menu clicks all reach applyFilter through the text
 * field's action listeners, while typing applies it directly only when the field is active.
 * Clearing the text clicks the clear button, which applies the empty filter. The updating flag,
 * shared by setText, the document listener and both buttons, keeps programmatic text changes from
 * triggering any of this.
 */
package com.welneria.internal.gui;

import com.welneria.internal.util.TextFilter;
import com.welneria.internal.util.TextFilter.MatchMode;
import com.welneria.internal.util.TextFilter.Option;
import com.jidesoft.swing.LabeledTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nls;

public abstract class FilterTextField extends LabeledTextField {

    /**
     * No-op hooks, for places that need the field's controls without reacting to filter changes or
     * arrow keys.
     */
    public static class DefaultFilterTextField extends FilterTextField {
        @Override
        protected void onFilterChanged() {
        }

        @Override
        protected void handleKey(KeyEvent evt) {
        }
    }

    /**
     * Also drops the action events that the clear button and popup items would pass to the text
     * field's listeners, and ignores added option listeners.
     */
    public static class InertFilterTextField extends DefaultFilterTextField {
        @Override
        protected void fireActionListeners(ActionEvent e) {
        }

        @Override
        public void addOptionListener(ActionListener l) {
        }
    }

    public static final String FILTER_FIELD_NAME = "filterTextField";
    public static final String FILTER_LABEL_NAME = "filterTextLabel";
    public static final String CLEAR_BUTTON_NAME = "clearFilterTextButton";
    public static final String CASE_SENSITIVE_NAME = "caseSensitive";
    public static final String EXCLUDE_NAME = "exclude";

    public static final Icon SEARCH_ICON = Icons.load("searchWithHistory.svg");

    public static void applySearchIcon(JLabel label) {
        label.setIcon(SEARCH_ICON);
    }

    @Nls
    protected static final String HINT_TEXT = MessageBundle.getString("filter.hint.label");

    private String filterText = "";
    /**
     * Null until the first applyFilter, so that call counts as a change unless getFilter yields
     * null.
     */
    private TextFilter lastFilter;
    /**
     * When true, every text edit applies the filter at once; otherwise only Enter, the apply
     * button, option clicks or clearing do.
     */
    private boolean active = false;
    private EnumRadioMenuGroup<MatchMode> optionGroup;
    private JCheckBoxMenuItem caseSensitiveItem;
    private JCheckBoxMenuItem excludeItem;
    /**
     * Holds the match-mode items and both checkboxes, so they can be enabled and given listeners
     * together.
     */
    private Set<AbstractButton> optionButtons = new HashSet<>();
    /**
     * True only while setText replaces the text, so the document events it causes update the
     * buttons but don't filter or clear.
     */
    private boolean updating;
    private InlineButton historyButton;

    public FilterTextField() {
        HintLabels.install(this, _hintLabel);
        setHintText(HINT_TEXT);
        setFocusable(false);

        applySearchIcon(_label);

        _label.setBackground(ButtonSizes.FIELD_BACKGROUND);
        _label.setOpaque(true);

        setBackground(ButtonSizes.FIELD_BACKGROUND);
        _button.setBackground(ButtonSizes.FIELD_BACKGROUND);
        _button.setOpaque(true);

        _textField.setOpaque(true);
        _textField.setBackground(ButtonSizes.FIELD_BACKGROUND);

        _textField.addActionListener(e -> applyFilter());

        _textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                onTextChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onTextChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                onTextChanged();
            }

            // Button state follows the text even during setText; only the filtering is skipped.
            // Example: deleting the last character leaves "", so the clear button is clicked. Its
            // setText("") finds the text unchanged, and fireActionListeners then runs applyFilter,
            // which sees "" differ from the old text and calls onFilterChanged, even when the
            // field isn't active.
            private void onTextChanged() {
                boolean isBlank = getTrimmedText().isEmpty();
                updateClearButton(isBlank);

                if(updating) {
                    return;
                }
                if (isBlank) {
                    _button.doClick();
                } else if(isActive()){
                    applyFilter();
                }
            }

        });

        // Only Up and Down reach handleKey; handleTreeKey is one way a subclass can use them on a
        // tree.
        _textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                super.keyPressed(evt);
                final int key = evt.getKeyCode();
                if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_UP) {
                    handleKey(evt);
                }
            }
        });

        // isSimpleMode runs from this constructor, so a subclass override executes before that
        // subclass's own field initializers.
        MatchMode[] options = isSimpleMode() ? MatchMode.BASIC_MODES : MatchMode.values();
        optionGroup = new EnumRadioMenuGroup<MatchMode>(options) {
            @Override
            protected String toLabel(MatchMode item) {
                return item.getLabel();
            }
        };
        optionGroup.setSelectedValue(MatchMode.CONTAINS);

        // Registering every match-mode item lets setEnabledComponents and addOptionListener treat
        // them like the two checkboxes.
        for (JRadioButtonMenuItem menuItem : optionGroup.allButtons()) {
            trackButton(menuItem);
        }

        caseSensitiveItem = trackButton(new JCheckBoxMenuItem(MessageBundle.getString("case.sensitive.checkbox"), false));
        caseSensitiveItem.setName(CASE_SENSITIVE_NAME);

        excludeItem = trackButton(new JCheckBoxMenuItem(MessageBundle.getString("exclude.checkbox"), false));
        excludeItem.setName(EXCLUDE_NAME);
    }

    protected abstract void onFilterChanged();

    protected abstract void handleKey(KeyEvent evt);

    protected EnumRadioMenuGroup<MatchMode> getOptionGroup() {
        return optionGroup;
    }

    protected JCheckBoxMenuItem getExcludeItem() {
        return excludeItem;
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Builds a new filter from the current menu state on every call. The text isn't part of it;
     * applyFilter tracks the text separately, so change detection relies on TextFilter's equals.
     */
    public TextFilter getFilter() {
        return createFilter()
                .setMatchMode(optionGroup.getSelectedValue())
                .setCaseSensitive(caseSensitiveItem.isSelected())
                .setExclude(excludeItem.isSelected());
    }

    protected TextFilter createFilter() {
        return new TextFilter();
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    protected JTextField createTextField() {
        JTextField textField = super.createTextField();
        textField.setName(FILTER_FIELD_NAME);
        return textField;
    }

    @Override
    protected JLabel createLabel() {
        JLabel label = super.createLabel();
        label.setName(FILTER_LABEL_NAME);
        return label;
    }

    /**
     * Equal text is ignored, so no document events fire. Otherwise the flag is held across the
     * change and reset in finally, even if super.setText throws.
     */
    @Override
    public void setText(String text) {
        if (!Objects.equals(_textField.getText(), text)) {
            updating = true;
            try {
                super.setText(text);
            } finally {
                updating = false;
            }
        }
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        KeyStroke keyStroke = getContextMenuKeyStroke();
        // The tooltip appends the display form of the context-menu key stroke to the label text.
        String toolTip = MessageBundle.getString("show.matching.options.label") + KeyStrokes.toDisplayText(keyStroke);
        _label.setToolTipText(toolTip);
        updateUI();
    }

    /**
     * Builds two inline buttons. The apply button is stored in historyButton for initLayout and
     * updateClearButton, and the clear button is returned. Both ignore clicks while updating is
     * set.
     */
    @Override
    protected AbstractButton createButton() {
        historyButton = InlineButton.createApplyButton();
        historyButton.setTextEmpty(true);
        historyButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(!updating) {
                    // Posting the text field's action event runs every action listener on it,
                    // including the applyFilter listener added in the constructor.
                    _textField.postActionEvent();
                }
            }
        });
        historyButton.setToolTipText(MessageBundle.getString("press.enter.to.apply.filter.tooltip"));

        InlineButton clearButton = InlineButton.createClearButton();
        clearButton.setTextEmpty(true);
        clearButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!updating) {
                    setText("");
                    updateClearButton(true);
                    fireActionListeners(e);
                }
            }
        });
        clearButton.setRequestFocusEnabled(false);
        clearButton.setFocusable(false);
        clearButton.setName(CLEAR_BUTTON_NAME);
        return clearButton;
    }

    private void updateClearButton(boolean isBlank) {
        ((InlineButton)_button).setTextEmpty(isBlank);
        historyButton.setTextEmpty(isBlank);
    }

    @Override
    protected void initLayout(JLabel label, JTextField textField, AbstractButton button) {
        super.initLayout(label, textField, button);

        // The base layout places the returned button; it is moved into a box after the apply
        // button at the line end.
        remove(button);
        Box box = Box.createHorizontalBox();
        box.add(historyButton);
        box.add(button);
        add(box, BorderLayout.AFTER_LINE_ENDS);
    }

    /**
     * Calls the text field's action listeners directly with the caller's event, so popup and clear
     * clicks run the same listeners that Enter does.
     */
    protected void fireActionListeners(ActionEvent event) {
        ActionListener[] listeners = _textField.getActionListeners();
        for (ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    @Override
    protected final void customizePopupMenu(JPopupMenu menu) {
        super.customizePopupMenu(menu);
        populatePopupMenu(menu);
        // Refreshes the UI of the menu and its items so items created earlier match the current
        // look and feel.
        SwingUtilities.updateComponentTreeUI(menu);
        // Each top-level item gets this listener, so toggling an option reruns applyFilter right
        // away; items nested inside a submenu aren't reached.
        ActionListener l = this::fireActionListeners;
        for (MenuElement element : menu.getSubElements()) {
            if (element instanceof JMenuItem) {
                ((JMenuItem) element).addActionListener(l);
            }
        }
    }

    /**
     * Items are added in this order: exclude (if offered), case sensitive, then a separator and
     * the match modes.
     */
    protected void populatePopupMenu(JPopupMenu menu) {
        if (hasExcludeOption()) {
            menu.add(excludeItem);
        }
        menu.add(caseSensitiveItem);
        if (hasOptionGroup()) {
            menu.addSeparator();
            optionGroup.addItemsTo(menu);
        }
    }

    protected boolean isSimpleMode() {
        return false;
    }

    protected boolean hasOptionGroup() {
        return true;
    }

    protected boolean hasExcludeOption() {
        return !isSimpleMode();
    }

    protected <B extends AbstractButton> B trackButton(B button) {
        optionButtons.add(button);
        return button;
    }

    public void applyFilter() {
        final String text = getTrimmedText();
        final TextFilter filter = getFilter();
        // Example: with "foo" applied, typing "foo " trims to the same text, so with unchanged
        // options nothing is called.
        if (filterText == null || !filterText.equals(text) || !Objects.equals(lastFilter, filter)) {
            filterText = text;
            lastFilter = filter;
            onFilterChanged();
        }
    }

    private String getTrimmedText() {
        return _textField.getText().trim();
    }

    /**
     * Does nothing when the root has no children. With no selection, it expands and selects the
     * first leaf; otherwise it passes the key event on to the tree so the arrow moves the
     * selection. Focus then goes to the tree. The root must be a DefaultMutableTreeNode.
     */
    protected void handleTreeKey(KeyEvent evt, JTree tree) {
        final TreeModel model = tree.getModel();
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        if (model.getChildCount(root) > 0) {
            if (tree.getSelectionPath() == null) {
                final TreePath firstLeafPath = findFirstLeafPath(root, model);
                tree.expandPath(firstLeafPath);
                tree.setSelectionPath(firstLeafPath);
            } else {
                tree.dispatchEvent(evt);
            }
            tree.requestFocus();
        }
    }

    /**
     * Follows child 0 at each level until it reaches a node without children; the returned path
     * runs from the tree root to that node.
     */
    private TreePath findFirstLeafPath(DefaultMutableTreeNode root, TreeModel model) {
        if (model.getChildCount(root) > 0) {
            return findFirstLeafPath((DefaultMutableTreeNode) model.getChild(root, 0), model);
        }
        return new TreePath(root.getPath());
    }

    protected void setEnabledComponents(boolean enabled) {
        for (JComponent menuItem : optionButtons) {
            menuItem.setEnabled(enabled);
        }
    }

    public void setCaseSensitiveModel(JToggleButton.ToggleButtonModel model) {
        caseSensitiveItem.setModel(model);
    }

    public void setExcludeModel(JToggleButton.ToggleButtonModel model) {
        excludeItem.setModel(model);
    }

    public void setOptionActions(EnumMap<MatchMode, Action> actions) {
        applyActions(actions, optionGroup);
    }

    /**
     * For each mapped constant that has a button and whose action is a different object, copies
     * every key of the current action into the new one before installing it, so values already set
     * on the old action carry over. Constants that have no button in the group are skipped.
     */
    protected <T extends Enum<T>> void applyActions(EnumMap<T, Action> actions, EnumRadioMenuGroup<T> exportGroup) {
        for (Map.Entry<T, Action> entry : actions.entrySet()) {
            JRadioButtonMenuItem button = (JRadioButtonMenuItem) exportGroup.buttonFor(entry.getKey());
            if (button != null) {
                AbstractAction oldAction = (AbstractAction) button.getAction();
                Action newAction = entry.getValue();
                if (oldAction != newAction) {
                    for (Object key : oldAction.getKeys()) {
                        String property = key.toString();
                        newAction.putValue(property, oldAction.getValue(property));
                    }
                    button.setAction(newAction);
                }
            }
        }
    }

    /**
     * Every tracked item gets the listener, so it hears any match-mode or checkbox click.
     */
    public void addOptionListener(ActionListener l) {
        for (AbstractButton optionButton : optionButtons) {
            optionButton.addActionListener(l);
        }
    }

    public void selectOption(MatchMode matchMode) {
        optionGroup.setSelectedValue(matchMode);
    }

    /**
     * Only the two checkbox options are handled; any other Option throws.
     */
    public void setOptionSelected(Option option, boolean selected) {
        switch (option) {
            case CASE_SENSITIVE:
                caseSensitiveItem.setSelected(selected);
                break;
            case EXCLUDE:
                excludeItem.setSelected(selected);
                break;
            default:
                throw new IllegalArgumentException(option.name());
        }
    }

    /**
     * Copies only the options; the text and the last applied filter are left as they are, so
     * nothing is applied until applyFilter runs.
     */
    public void setFilter(TextFilter filter) {
        optionGroup.setSelectedValue(filter.getMatchMode());
        excludeItem.setSelected(filter.isExclude());
        caseSensitiveItem.setSelected(filter.isCaseSensitive());
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // The height is fixed to the shared field height, while the width still comes from the
        // layout.
        size.height = ButtonSizes.FIELD_HEIGHT;
        return size;
    }

    /**
     * Strips every action listener from the match-mode items, including those added by
     * customizePopupMenu; the checkboxes keep theirs. Modes that are absent from the group return
     * null and are skipped.
     */
    protected void removeOptionListeners() {
        for (MatchMode matchMode : MatchMode.values()) {
            JRadioButtonMenuItem btn = optionGroup.getButton(matchMode);
            if (btn != null) {
                for (ActionListener l : btn.getActionListeners()) {
                    btn.removeActionListener(l);
                }
            }
        }
    }
}
