/*
 * Dialog cell editor for a property edited by a customizer component that the converter names by
 * class. The dialogs are kept in a weak map per bean editor; each dialog creates its customizer
 * reflectively when its center panel is built and hands it every value together with the bean
 * being edited.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.api.beaninfo.PropertyConverter;
import com.install4j.api.beaninfo.PropertyCustomizer;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.config.beans.BeanConfig;

import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * Cell editor for a property whose converter names a customizer: the value is edited in a dialog
 * that shows the customizer.
 */
public class ConverterPropertyEditor extends AbstractDialogCellEditor {

    private final PropertyConverter converter;
    /**
     * Weak keys let a dialog be dropped once its bean editor is no longer referenced.
     */
    private final WeakHashMap<ElementEditorPanel, CustomizerDialog> dialogs = new WeakHashMap<>();

    public ConverterPropertyEditor(ElementEditorPanel context, PropertyConverter converter) {
        super(context, false);
        this.converter = converter;
    }

    @Override
    protected WeakHashMap<ElementEditorPanel, CustomizerDialog> getCache() {
        return dialogs;
    }

    @Override
    protected BaseDialog2 createDialog() {
        return new CustomizerDialog(getContext(), converter);
    }

    private static class CustomizerDialog extends AbstractPropertyEditDialog {
        private final PropertyConverter converter;
        private PropertyCustomizer customizer;

        CustomizerDialog(ElementEditorPanel context, PropertyConverter converter) {
            // The base constructor skips initDialog (see shouldInitOnConstruct), so converter is
            // set before initWithOwner builds the dialog; createCenterPanel needs it.
            super(context.getOwnerWindow(), context);
            this.converter = converter;
            initWithOwner(context);
        }

        @Override
        protected boolean shouldInitOnConstruct() {
            return false;
        }

        @Override
        protected JComponent createCenterPanel() {
            try {
                // The customizer class needs a no-argument constructor that can be called; any
                // reflective failure becomes an IllegalStateException naming the property class.
                customizer = (PropertyCustomizer) converter.getPropertyCustomizerClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the customizer of " + converter.getPropertyClass(), e);
            }
            customizer.setParentWindow(getFrame());
            // The cast requires the customizer class to be a JComponent.
            return (JComponent) customizer;
        }

        @Override
        public void setValue(Object value) {
            super.setValue(value);
            BeanConfig element = getTarget().getCurrentElement();
            // The customizer also gets the bean of the current element, or null when no element is
            // selected.
            customizer.setValue(value, element == null ? null : element.getOrInstantiateBean());
        }

        @Override
        protected String getTitleText() {
            return "Edit Value";
        }

        @Override
        protected String getDialogKey() {
            // Keyed by customizer class, so each customizer's dialog size is remembered
            // separately.
            return "converterDialog." + converter.getPropertyCustomizerClass().getName();
        }

        @Override
        protected int getFrameWidth() {
            return 600;
        }

        @Override
        protected int getFrameHeight() {
            return 450;
        }
    }
}
