/*
 * Bean info base for form components that show HTML or plain text. A text source property acts as
 * parent of two child properties, a file and directly entered text, and each child is visible only
 * when the source matches. The remaining properties cover the caret position after updates, an
 * optional variable for the displayed text, the height, vertical fill and text widget style. Most
 * are grouped under the bean's display name. Validation requires the child property that matches
 * the chosen source to be non-empty.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FileContentType;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.screens.components.TextSource;
import com.welneria.internal.annotations.NotLocalized;
import com.welneria.internal.util.StringUtil2;

public abstract class AbstractHtmlDisplayFormComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {
    public static final String PROPERTY_TEXT_SOURCE = "textSource";
    public static final String PROPERTY_DISPLAYED_TEXT = "displayedText";
    public static final String PROPERTY_DISPLAYED_TEXT_FILE = "displayedTextFile";
    public static final String PROPERTY_VARIABLE_NAME = "variableName";
    /**
     * Kept private because only this class registers these two properties.
     */
    private static final String PROPERTY_DOCUMENT_UPDATE_CARET_POSITION = "documentUpdateCaretPosition";
    private static final String PROPERTY_HEIGHT = "height";

    public AbstractHtmlDisplayFormComponentBeanInfo(String formComponentName, @NotLocalized String typeId, String typeVerbose,
                                                    Class<? extends HtmlDisplayFormComponent> beanClass) {
        // The typeVerbose parameter is not passed up. It is only used to word the descriptions
        // below, and the fixed type name groups the component with special selectors.
        super(formComponentName, typeId, "Special selectors and displays", null, beanClass);

        addPropertyDescriptor(categoryHtmlDisplay(Install4JPropertyDescriptor.create(PROPERTY_TEXT_SOURCE, beanClass,
                "Text source", "The source from which the " + typeVerbose + " is loaded. For multi-language installers, the \"File\" source " +
                        "is recommended since it is more easily localizable than the direct entry.")));

        // Restricted to files with the listed extensions and tagged as HTML content, and shown
        // only when the source is FILE.
        addPropertyDescriptor(reparent(FilePropertyDescriptor.create(PROPERTY_DISPLAYED_TEXT_FILE, beanClass,
                StringUtil2.capitalizeFirst(typeVerbose) + " file",
                "The file from which the " + typeVerbose + " is loaded.",
                FileSelectionMode.FILES_ONLY, new String[]{"html", "htm", "txt", "utf8"}, "HTML and text files", "externalOrInternal")
                .setFileContentType(FileContentType.HTML), TextSource.FILE));

        // Shown only when the source is DIRECT. The description tells users to start HTML with an
        // html tag, otherwise the text is shown as plain text.
        addPropertyDescriptor(reparent(Install4JPropertyDescriptor.create(PROPERTY_DISPLAYED_TEXT, beanClass, StringUtil2.capitalizeFirst(typeVerbose),
                "The " + typeVerbose + " that is displayed in the screen, either plain text or HTML. For HTML, the value should start with <tt>&lt;html&gt;</tt>, " +
                        "otherwise the plain text will be displayed. The text is displayed in a scrollable text area.", "html"), TextSource.DIRECT));

        addPropertyDescriptor(categoryHtmlDisplay(Install4JPropertyDescriptor.create(PROPERTY_DOCUMENT_UPDATE_CARET_POSITION, getBeanClass(),
                "Caret position after update",
                "Selects how the caret position should be moved when the displayed document is updated." +
                        "<p>For example, you could use a \"Run executable or batch file\" action and redirect its output to a variable, choosing the option to update the variable " +
                        "after each line. By selecting the value \"" + DocumentUpdateCaretPosition.END + "\" and setting the text to the installer variable, the output of the process " +
                        "would be displayed live.</p>")));

        // Declares that the bound variable holds a String.
        addPropertyDescriptor(categoryHtmlDisplay(Install4JPropertyDescriptor.create(PROPERTY_VARIABLE_NAME, getBeanClass(), "Variable name",
                "Optionally, you can save the actually displayed text to a variable. Enter the variable name without the installer prefix " +
                        "and the dollar sign. This is useful if you display localized text and want to save the actually displayed text with " +
                        "a \"Write text to a file\" action later on.", "variableName")
                .setVariableValueClass(String.class)));

        addPropertyDescriptor(categoryHtmlDisplay(Install4JPropertyDescriptor.create(PROPERTY_HEIGHT, getBeanClass(),
                "Height", "The height of the HTML display in pixels.")));

        // The display name is read here, after super has set up the bean descriptor.
        FormComponentUtil.addFillVerticalDescriptor(this, getBeanDescriptor().getDisplayName());
        BeanInfoUtil.addWidgetStyleProperties(this, "Text component style", getBeanDescriptor().getDisplayName());
    }

    /**
     * Groups a descriptor under the bean's display name, the same category that the vertical fill
     * and widget style properties get.
     */
    protected Install4JPropertyDescriptor categoryHtmlDisplay(Install4JPropertyDescriptor d) {
        d.setPropertyCategory(getBeanDescriptor().getDisplayName());
        return d;
    }

    /**
     * Makes a descriptor a child of the text source property and hides it unless the source value
     * is the same object as expectedValue. FILE shows only the file property, DIRECT only the
     * direct text.
     */
    private static Install4JPropertyDescriptor reparent(Install4JPropertyDescriptor pd, TextSource expectedValue) {
        pd.setParentProperty(PROPERTY_TEXT_SOURCE);
        pd.setVisibilityDiscriminator((bean, o) -> o == expectedValue);
        return pd;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        // Assumes every bean passed in is an HtmlDisplayFormComponent. Any other bean fails with a
        // ClassCastException.
        TextSource source = ((HtmlDisplayFormComponent) bean).getTextSource();
        // A source other than FILE or DIRECT, or null, adds no check.
        if (source == TextSource.FILE) {
            checkNotEmpty(PROPERTY_DISPLAYED_TEXT_FILE, bean);
        } else if (source == TextSource.DIRECT) {
            checkNotEmpty(PROPERTY_DISPLAYED_TEXT, bean);
        }
    }
}
