/*
 * Table model behind the property tables of the bean panel. Values are read with installer i18n
 * variable replacement turned off, so the raw text is shown. A changed value in the value column
 * is recorded as an undo edit on the owner window. Subcategories grouped under a reserved property
 * name are lifted out and shown as top-level category rows.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.properties.BasePropertyTableModel;
import com.welneria.internal.gui.properties.SubCategoryProperty;
import com.install4j.api.beans.ActionList;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.runtime.beans.LightOrDarkColor;
import com.install4j.runtime.installer.InstallerVariables;
import com.melmedor.undo.UndoConfigHandler;
import com.install4j.undo.ConfigRegistryAdapter;
import com.install4j.undo.PropertyValueChange;
import com.jidesoft.grid.Property;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class PropertyTableModel2 extends BasePropertyTableModel<Property> {

    private BeanPanel<?> editorContext;

    public PropertyTableModel2(List<Property> properties, BeanPanel<?> editorContext) {
        super(properties);
        this.editorContext = editorContext;
    }

    @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    Property property = getPropertyAt(rowIndex);

      if (property.isCategoryRow()) {
      // Each read of a category row notifies the editor context.
      editorContext.onPropertyChanged(property);
    }

    // The global replacement flag is turned off only for the duration of the read. The finally
    // block switches it back on only if it was on before, even when the read throws.
    boolean replaceI18nVariables = InstallerVariables.isReplaceI18nVariables();
    if (replaceI18nVariables) {
      InstallerVariables.setReplaceI18nVariables(false);
    }
    try {
      return super.getValueAt(rowIndex, columnIndex);
    } finally {
      if (replaceI18nVariables) {
        InstallerVariables.setReplaceI18nVariables(true);
      }
    }
  }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Property property = getPropertyAt(rowIndex);
        // The old value and the saved flag are read before the base model stores the new value,
        // because the undo edit needs the state before the change.
        Object oldValue = property.getValue();

        ElementEditorPanel ede = editorContext.getContext();

            UndoConfigHandler ownerWindow = ede.getWindow();
            boolean wasModifiedSaved = ownerWindow.isModifiedSaved();

        super.setValueAt(value, rowIndex, columnIndex);

        if (property.getType() == ActionList.class) {
            // A property of the action list type gets an extra cell update after the write.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        // Only value column writes that change the value are recorded. Objects.equals treats two
        // nulls as equal, so setting null over null records nothing.
        if (columnIndex == 1 && !Objects.equals(oldValue, value)) {
            String propertyDescription = describeProperty(property);
            ownerWindow.getUndoManager().addEdit(new PropertyValueChange(property, oldValue, value, editorContext.getPropertyTable(), "Changed property " + propertyDescription, new ConfigRegistryAdapter(ede.getModel()), ownerWindow, wasModifiedSaved));
        }
    }

    @NotNull
    public String describeProperty(Property property) {
        // For example, a display name Title on a bean labelled Welcome gives "Title" of Welcome,
        // with the quotes included.
        return "\"" + property.getDisplayName() + "\"" + " of " + editorContext.getContext().getCurrentEditor().getBean().getLabel();
    }

    public static final String PROMOTED_SUBCATEGORIES_KEY = "__i4j_promoted_subcategories";

    @Override
    protected List<Property> buildProperties(List<Property> properties) {
        // The first property named with the reserved key that has children is replaced by its
        // SubCategoryProperty children. Each child is detached from its parent and turned into a
        // category row. Because each one is inserted at the front, children A then B end up as B,
        // A ahead of the other rows.
        List<Property> copy = super.buildProperties(properties);
        for (Property property : copy) {
            if (property.getName().equals(PROMOTED_SUBCATEGORIES_KEY) && property.hasChildren()) {
                List children = property.getChildren();
                for (Object child : children) {
                    if (child instanceof SubCategoryProperty) {
                        SubCategoryProperty subCategoryProperty = (SubCategoryProperty) child;
                        copy.addFirst(subCategoryProperty);
                        subCategoryProperty.setParent(null);
                        subCategoryProperty.setCategoryRow(true);
                    }
                }
                copy.remove(property);
                // The list is changed inside the for-each loop, so the loop must stop right after
                // the change or its iterator would fail on the next step.
                break;
            }
        }
        return copy;
    }

    @Override
    protected synchronized void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // The override only adds synchronization around the base notification.
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    protected boolean compares(Object value1, Object value2) {
        // A Color and a LightOrDarkColor never count as equal in either order. The check uses
        // exact classes, so subclasses of Color do not match it. All other pairs use the base
        // comparison.
        if (value1 != null && value2 != null) {
            if ((value1.getClass() == LightOrDarkColor.class && value2.getClass() == Color.class) ||
                    (value2.getClass() == LightOrDarkColor.class && value1.getClass() == Color.class)) {
                return false;
            }
        }
        return super.compares(value1, value2);
    }
}
