/*
 * Property table in which a style property can hold either a typed value or a free text override.
 * The overrides live in the style's text override map, keyed by property name. When a property's
 * key is in that map, column 1 reads and writes the override string and uses a text field editor
 * and the shared text renderer. A right-click menu offers to switch input mode or reset to the
 * default. Each switch, override edit and reset records an undo edit with the owner window's undo
 * manager, passing the window's saved flag as read before the change.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.properties.BasePropertyTable;
import com.welneria.internal.gui.properties.SubCategoryProperty;
import com.welneria.internal.gui.properties.ValueCellRenderer;
import com.welneria.internal.util.ObjectCopier;
import com.welneria.internal.util.StringUtils;
import com.melmedor.expressions.ExpressionException;
import com.melmedor.undo.UndoConfigHandler;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.DefaultableValue;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.StyleBeanProperty;
import com.install4j.undo.ConfigRegistryAdapter;
import com.install4j.undo.InputModeChange;
import com.install4j.undo.PropertyOverrideChange;
import com.install4j.undo.OverrideTextChange;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.Row;
import com.jidesoft.utils.HtmlUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverridablePropertyTable extends BasePropertyTable {
    private BeanPanel<?> editorContext;
    private SwitchInputModeAction switchAction;
    private ResetToDefaultAction resetAction;
    private AppPopupMenu popupMenu;
    /**
     * Set when switching to text mode. If the first edit of the new empty override is cancelled,
     * editingCanceled switches the property back to direct mode. A stopped edit clears the flag.
     */
    private boolean switchPending;
    private boolean textModeEnabled;

    /**
     * One renderer instance is shared by every table for override cells.
     */
    private static final TextModeCellRenderer overrideRenderer = new TextModeCellRenderer();

    public OverridablePropertyTable(BeanPanel<?> editorContext, boolean textModeEnabled) {
        this.editorContext = editorContext;
        this.textModeEnabled = textModeEnabled;
        switchAction = new SwitchInputModeAction();
        resetAction = new ResetToDefaultAction();
        setDoubleClickEnabled(false);
        // Both press and release are checked because Swing platforms differ on which mouse event
        // reports the popup trigger.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopupMenu(e);
                }
            }
        });
    }

    public boolean isTextModeEnabled() {
        return textModeEnabled;
    }

    @Override
    public Row expandableRowAtPoint(Point point) {
        int rowIndex = rowAtPoint(point);
        if (rowIndex != -1) {
            Property p = getPropertyAt(rowIndex);
            if (p.isCategoryRow() || p instanceof SubCategoryProperty) {
                return super.expandableRowAtPoint(point);
            }
        }
        return null;
    }

    /**
     * The row under the pointer is selected unless it is already selected, so an existing
     * multi-row selection survives. The menu actions then work on getSelectedProperty. The menu is
     * built on first use and reused after that.
     */
    private void showPopupMenu(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        int iPreviousSelectedRow = rowAtPoint(new Point(x, y));
        if (iPreviousSelectedRow < 0) {
            return;
        }
        Property property = getPropertyAt(iPreviousSelectedRow);
        if (property.isCategoryRow()) {
            return;
        }
        InputMode inputMode = inputModeOf(property);
        if (!isRowSelected(iPreviousSelectedRow)) {
            clearSelection();
            getSelectionModel().setSelectionInterval(iPreviousSelectedRow, iPreviousSelectedRow);
        }
        if (popupMenu == null) {
            popupMenu = new AppPopupMenu();
            popupMenu.add(switchAction);
            popupMenu.add(resetAction);
        }
        switchAction.setInputMode(inputMode);
        // Reset is offered only for an editable property that differs from its default. A property
        // that does not support defaults counts as being at its default, so the action is disabled
        // for it.
        resetAction.setEnabled(property.isEditable() && !isAtDefaultValue(property));
        popupMenu.show(this, x, y);
    }

    /**
     * Returns the mode to switch to, not the current mode. A property with an override returns
     * DIRECT, an overridable one without an override returns TEXT, and a non-overridable one
     * returns null, which disables the switch action.
     */
    @Nullable
    private InputMode inputModeOf(Property property) {
        if (isOverridable(property)) {
            if (getOverrides(property).containsKey(property.getName())) {
                return InputMode.DIRECT;
            } else {
                return InputMode.TEXT;
            }
        } else {
            return null;
        }
    }

    private boolean isAtDefaultValue(Property property) {
        return !(property instanceof DefaultableValue) || ((DefaultableValue) property).hasDefaultValue();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // In override mode the value column shows the raw override string, not the property's
        // typed value.
        if (col == 1 && isOverrideRow(row)) {
            Property property = getPropertyAt(row);
            return getOverrides(property).get(property.getName());
        } else {
            return super.getValueAt(row, col);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 1 && isOverrideRow(row)) {
            Property property = getPropertyAt(row);
            String overrideName = property.getName();

            String oldValue = getOverrideText(property);
            // Only the text cell editor supplied for override rows feeds this branch, so the value
            // is taken to be a String.
            String newValue = (String) value;

            UndoConfigHandler ownerWindow = editorContext.getContext().getWindow();
            // The saved flag is read before the map changes, so undo can restore it.
            boolean wasModifiedSaved = ownerWindow.isModifiedSaved();

            // An unchanged text records nothing, so empty undo steps are avoided.
            if (!Objects.equals(oldValue, newValue)) {
                getOverrides(property).put(overrideName, newValue);
                fireValueChanged(property);
                ownerWindow.getUndoManager().addEdit(new OverrideTextChange(property, oldValue, newValue, this, "Changed text override for " + getPropertyModel().describeProperty(property), new ConfigRegistryAdapter(editorContext.getContext().getModel()), ownerWindow, wasModifiedSaved));
            }
        } else {
            super.setValueAt(value, row, column);
        }
    }

    public BeanPanel getEditorContext() {
        return editorContext;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (isOverrideRow(row)) {
            // A fresh text field editor is created on each call for an override row.
            return new TextFieldCellEditor2(editorContext.getContext());
        }
        return super.getCellEditor(row, column);
    }

    @Override
    protected TableCellRenderer createPropertyCellRenderer() {
        return new ModifiedValueRenderer();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == 1 && isOverrideRow(row)) {
            return overrideRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    private boolean isOverrideRow(int row) {
        return hasOverride(getPropertyAt(row));
    }

    public boolean hasOverride(Property property) {
        return isOverridable(property) && getOverrides(property).containsKey(property.getName());
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isOverridable(Property property) {
        // The cast through Object lets the instanceof check compile whatever the declared relation
        // between the two types.
        if ((Object) property instanceof StyleBeanProperty) {
            StyleBeanProperty p = (StyleBeanProperty) (Object) property;
            if (!isRuntimeBeanOwner() && !allowsTextOverride(p)) {
                return false;
            }
            return PropertyValueType.typeOf(property.getType()) != null;
        } else {
            return false;
        }
    }

    public boolean isRuntimeBeanOwner() {
        // For example, a bean class under com.install4j.runtime.beans. counts as a runtime bean,
        // so the allowTextOverride attribute is not consulted.
        String beanClassName = getEditorContext().getBean().getBeanClassName();
        return beanClassName.startsWith("com.install4j.runtime.beans.") ||
                beanClassName.startsWith("com.install4j.extensions.");
    }

    private boolean allowsTextOverride(StyleBeanProperty p) {
        // The result is false when the descriptor has no allowTextOverride attribute.
        return ObjectCopier.getAttribute(p.getPropertyDescriptor(), "allowTextOverride", false, Boolean.class);
    }

    public Map<String, String> getOverrides(Property property) {
        // The cast fails for any property that is not a StyleBeanProperty, so callers check
        // isOverridable or the type first.
        return ((StyleBeanProperty) (Object) property).getStyle().getTextOverrides();
    }

    public void fireValueChanged(Property property) {
        // Distinct placeholder old and new values are passed instead of the real values.
        getPropertyModel().firePropertyChange(property.getName(), true, false);
    }

    public PropertyTableModel2 getPropertyModel() {
        return (PropertyTableModel2) getPropertyTableModel();
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        super.editingCanceled(e);
        // Cancelling the edit that opened right after a switch to text undoes the switch. That
        // undo goes through setInputMode, so it records its own undo edit.
        if (switchPending) {
            setInputMode(InputMode.DIRECT, getSelectedProperty());
            switchPending = false;
        }
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        switchPending = false;
    }

    public void setInputMode(InputMode inputMode, Property property) {
        // oldValue is the previous override text, or null if there was none. It goes into the undo
        // edit so the mode change can be reverted.
        Map<String, String> overrides = getOverrides(property);
        String name = property.getName();
        String oldValue = overrides.get(name);
        if (inputMode == InputMode.DIRECT) {
            // Removing the key returns the row to direct mode, and only the value cell of that row
            // is refreshed.
            overrides.remove(name);
            int row = findRow(name);
            getPropertyModel().fireTableCellUpdated(row, 1);
        } else {
            switchPending = true;
            // An empty override is stored first, so the row is already an override row when
            // editing starts below.
            overrides.put(name, "");
        }
        ElementEditorPanel context = editorContext.getContext();
        UndoConfigHandler ownerWindow = context.getWindow();
        boolean wasModifiedSaved = ownerWindow.isModifiedSaved();
        fireValueChanged(property);
        if (inputMode == InputMode.TEXT) {
            // Editing starts on the selected row, so the property passed in is expected to be the
            // selected one.
            editCellAt(getSelectedRow(), 1);
        }
        ownerWindow.getUndoManager().addEdit(new InputModeChange(inputMode, oldValue, property, this, inputMode.getSwitchedMessage() + " for " + getPropertyModel().describeProperty(property), new ConfigRegistryAdapter(context.getModel()), ownerWindow, wasModifiedSaved));
    }

    public void resetToDefault(Property property) {
        if (property instanceof DefaultableValue) {
            // Pending edits in the panel are committed first, so oldValue and the old override
            // include them and undo restores them.
            editorContext.commitEdits();
            Object oldValue = property.getValue();
            String oldOverride = getOverrideText(property);
            property.setValue(((DefaultableValue) property).getDefaultValue());
            // A reset also drops any text override, and the undo edit keeps both the old value and
            // the old override text.
            removeOverride(property);
            ElementEditorPanel elementEditorPanel = editorContext.getContext();
            UndoConfigHandler ownerWindow = elementEditorPanel.getWindow();
            boolean wasModifiedSaved = ownerWindow.isModifiedSaved();
            fireValueChanged(property);
            repaint();
            ownerWindow.getUndoManager().addEdit(new PropertyOverrideChange(property, oldValue, oldOverride,
                    "Reset " + getPropertyModel().describeProperty(property), new ConfigRegistryAdapter(elementEditorPanel.getModel()), this, ownerWindow, wasModifiedSaved));
        }
    }

    private void removeOverride(Property property) {
        if ((Object) property instanceof StyleBeanProperty) {
            getOverrides(property).remove(property.getName());
        }
    }

    private String getOverrideText(Property property) {
        if ((Object) property instanceof StyleBeanProperty) {
            return getOverrides(property).get(property.getName());
        } else {
            return null;
        }
    }

    @Override
    protected boolean needToolTip(int row, int column, MouseEvent e) {
        if (resolveTooltipText(row, column) != null) {
            // A tooltip is forced whenever an evaluated expression text exists, even if the base
            // table would not show one.
            return true;
        }
        return super.needToolTip(row, column, e);
    }

    private String resolveTooltipText(int row, int column) {
        // Only value cells drawn by one of the two value renderers are considered. Their value is
        // converted to text with the property's converter context, and text that contains an i18n
        // or compiler variable reference is parsed and evaluated with the root bean's expression
        // resolver.
        if (column == 1) {
            TableCellRenderer renderer = getActualCellRenderer(row, column);
            Property property = getPropertyAt(row);
            if ((renderer instanceof StyledValueRenderer || renderer instanceof ValueCellRenderer) && property != null) {
                String text = ObjectConverterManager.toString(property.getValue(), property.getType(), property.getConverterContext());
                if (text.contains("${i18n:") || text.contains("${compiler:")) {
                    var context = getEditorContext().getBean().getRoot().getExpressionResolver();
                    try {
                        var expression = context.parse(text);
                        return context.evaluate(expression);
                    } catch (ExpressionException ignore) {

                    }
                }
            }
        }
        return null;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        Point cell = getCellAt(e.getPoint());
        // The cell point holds the column in x and the row in y.
        String renderedText = resolveTooltipText(cell.y, cell.x);
        if (renderedText != null) {
            return "<html>" + HtmlUtils.formatHtmlSubString(renderedText) + "</html>";
        } else {
            return super.getToolTipText(e);
        }
    }

    /**
     * The label is returned by toString and is passed through StringUtils.formatLabel to build the
     * menu captions and undo messages.
     */
    public enum InputMode {
        DIRECT("Direct"),
        TEXT("Text");

        private final String label;

        InputMode(String label) {
            this.label = label;
        }

        @NotNull
        public String getSwitchLabel() {
            return "Switch To " + StringUtils.formatLabel(toString()) + " Mode";
        }

        public String getSwitchedMessage() {
            return "Switched to " + StringUtils.formatLabel(toString()) + " mode";
        }

        public InputMode getOpposite() {
            return this == DIRECT ? TEXT : DIRECT;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Holds the mode that the menu should switch to, as computed by inputModeOf when the popup
     * opens. A null mode disables the action and shows a caption saying no alternative exists.
     */
    public class SwitchInputModeAction extends ToolBarAction {
        @Nullable
        private InputMode inputMode;

        public SwitchInputModeAction() {
            setLocalizedName("Switch");
        }

        public void setInputMode(@Nullable InputMode inputMode) {
            this.inputMode = inputMode;
            if (inputMode != null) {
                setLocalizedName(inputMode.getSwitchLabel());
                setEnabled(true);
            } else {
                setLocalizedName("No Alternative Input Mode Available");
                setEnabled(false);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Cancelling an open edit first keeps it from writing into the cell after the mode
            // changes. The cancel also runs editingCanceled, which may revert a pending switch to
            // text before the requested switch is applied.
            TableCellEditor cellEditor = getCellEditor();
            if (cellEditor != null) {
                cellEditor.cancelCellEditing();
            }
            OverridablePropertyTable.this.setInputMode(inputMode, getSelectedProperty());
        }
    }

    public class ResetToDefaultAction extends ToolBarAction {
        public ResetToDefaultAction() {
            setLocalizedName("Reset to Default");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // resetToDefault ignores properties that do not support defaults.
            resetToDefault(getSelectedProperty());
        }
    }
}
