/*
 * Bean info base for labels that can also show an icon. Both constructors end with init, which
 * registers the label text, icon file and label widget style properties in one label category.
 * init runs inside the constructor, so overrides of hasLabelTextProperty and
 * getLabelCategoryPrefix are called before subclass constructor bodies and cannot rely on subclass
 * fields. The icon description covers @2x high-resolution variants, _dark variants and icon:
 * references into the runtime JAR.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.NotLocalized;

public abstract class AbstractLabelWithIconComponentBeanInfo extends AbstractLabelComponentBeanInfo {
    protected static final String PROPERTY_LABEL_ICON_FILE = "labelIconFile";

    protected AbstractLabelWithIconComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose, Integer order,
                                                     Class<? extends AbstractLabelWithIconComponent> beanClass) {
        super(formComponentName, typeId, typeVerbose, order, beanClass);
        init();
    }

    protected AbstractLabelWithIconComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose, Integer order,
                                                     Class<? extends AbstractLabelWithIconComponent> beanClass, Class beanBindingClass) {
        super(formComponentName, typeId, typeVerbose, order, beanClass, beanBindingClass);
        init();
    }

    private void init() {
        // When hasLabelTextProperty returns false, null is passed, so no text property is added
        // but the icon and styles still are.
        addLabelProperties(getLabelCategoryPrefix(), hasLabelTextProperty() ? PROPERTY_LABEL_TEXT : null,
                PROPERTY_LABEL_ICON_FILE, PROPERTY_LABEL_WIDGET_STYLE_ID, PROPERTY_LABEL_WIDGET_STYLE);
    }

    protected boolean hasLabelTextProperty() {
        return true;
    }

    /**
     * Differs from the inherited overload by taking an icon property name instead of a boolean. It
     * passes false for filterForIcon, so label icons keep all widget style properties, including
     * the icon gap.
     */
    protected void addLabelProperties(String labelSourceText, String currentTextPropertyName, String iconPropertyName, String widgetStylePropertyName, String widgetStyleObjectPropertyName) {
        addLabelProperties(labelSourceText, currentTextPropertyName, widgetStylePropertyName, widgetStyleObjectPropertyName, false);
        String textLabelTypeName = (labelSourceText == null ? "" : labelSourceText.toLowerCase() + " ") + "label";
        // Filed under the same category as the text via categoryLabel, and limited to files with
        // the image suffixes from BeanInfoUtil.
        addPropertyDescriptor(categoryLabel(FilePropertyDescriptor.create(iconPropertyName, getBeanClass(), "Icon", "An image file with an icon for the " +
                        textLabelTypeName + ". Can be empty." +
                        "<p>To add a high-resolution image, create a file with double the resolution and an additional " +
                        "<tt>@2x</tt> after the name (e.g. <tt>image.png</tt> and <tt>image@2x.png</tt>) next to the selected image. To use " +
                        "different images in dark mode, add files with an additional <tt>_dark</tt> suffix (e.g. " +
                        "<tt>image_dark.png</tt> and <tt>image@2x_dark.png</tt>)</p>" +
                        "<p>The install4j runtime JAR file <tt>i4jruntime.jar</tt> contains a number of " +
                        "image files that you can reference here by prefixing the icon file name with \"icon:\". For example, " +
                        "<tt>icon:lock_open_32.png</tt> loads a 32x32 icon showing an open lock.</p>",
                FileSelectionMode.FILES_ONLY, BeanInfoUtil.IMAGE_SUFFIXES, "Image files"), labelSourceText));
    }
}
