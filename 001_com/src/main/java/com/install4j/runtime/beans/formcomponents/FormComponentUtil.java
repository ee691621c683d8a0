/*
 * Gathers static helpers that form component bean infos use to register property descriptors and
 * to check bean values. Descriptors are built with Install4JPropertyDescriptor or
 * ScriptPropertyDescriptor, placed in a category, and added to the given bean info. Several groups
 * are linked, such as the button text and icon, the font properties under the font type, and rows
 * with the fill-vertical property. The validators throw BeanValidationException when a rule fails.
 * findOrCreateFormComponent finds a form component bean among configs, or makes a new one.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.Dialogs;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.FormComponentBeanInfo;
import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.config.beans.BeanConfig;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.install4j.runtime.beans.screens.ScrollConfigurable;
import com.welneria.internal.annotations.UserVisible;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.GuiUtil;

import java.util.List;

import javax.swing.JOptionPane;

public class FormComponentUtil {

    /**
     * Both notices start with a space so they can be appended straight onto a description
     * sentence.
     */
    public static final String INSETS_NOTICE = " The format is top;left;bottom;right, use the drop-down button at the right side to show the insets editor.";
    public static final String BORDER_COLOR_NOTICE = " Leave empty to choose the default separator color of the current look and feel.";

    /**
     * This display name is shared by the fill-vertical descriptor and the rows description, which
     * refers to it by name.
     */
    public static final String FILL_EXTRA_VERTICAL_SPACE_NAME = "Fill extra vertical space";
    public static final String CATEGORY_LABEL = "Label";

    /**
     * These are bean property names, so each bean class using a helper must have a property of
     * that name.
     */
    public static final String PROPERTY_VARIABLE_NAME = "variableName";
    public static final String PROPERTY_FILL_VERTICAL = "fillVertical";
    public static final String PROPERTY_KEY_VALIDATOR = "keyValidator";
    public static final String PROPERTY_KEY_LISTENER = "keyListener";
    public static final String PROPERTY_INPUT_VERIFIER = "inputVerifier";
    public static final String PROPERTY_BUTTON_TEXT = "buttonText";
    public static final String PROPERTY_BUTTON_ICON_FILE = "buttonIconFile";

    public static final String PROPERTY_ROWS = "rows";

    /**
     * The result becomes HTML description text, so the ampersand is written as "&amp;".
     */
    public static @UserVisible String getMnemonicHelp(@UserVisible String componentName, @UserVisible String targetName) {
        // The text starts with a space so it can be appended to an existing description.
        return " To configure a keyboard shortcut, prefix the mnemonic character in the " + componentName + " with &amp;, " +
                "e.g.\"&amp;User\". The prefixed character will be underlined and the platform-specific keyboard shortcut (e.g. " +
                "<tt>ALT+[character]</tt> on Windows) will allow the user to quickly navigate to this " + targetName + " with the keyboard.";
    }

    /**
     * Adds the variable descriptor with no extra description text.
     */
    public static void addVariableDescriptor(FormComponentBeanInfo beanInfo,  Class c) {
        addVariableDescriptor(beanInfo, "", c);
    }

    /**
     * The description is built as base text, then the suffix, then the type sentence. With an
     * empty suffix and Date.class it ends "...assigned. The type of the variable value is
     * <tt>java.util.Date</tt>". A null class leaves out the type sentence. Nothing is inserted
     * between the suffix and the type sentence, so a non-empty suffix needs its own trailing
     * space.
     */
    public static void addVariableDescriptor(FormComponentBeanInfo beanInfo, String descriptionSuffix, Class variableValueClass) {
        beanInfo.addPropertyDescriptor(categoryUserInput(Install4JPropertyDescriptor.create(PROPERTY_VARIABLE_NAME, beanInfo.getBeanClass(), "Variable name",
                "The name of the variable to which the user input is assigned. " + descriptionSuffix +
                        (variableValueClass == null ? "" : "The type of the variable value is <tt>" + variableValueClass.getCanonicalName() + "</tt>"), "variableName")
            .setVariableValueClass(variableValueClass)));
    }

    public static void addFillVerticalDescriptor(FormComponentBeanInfo beanInfo, String category) {
        // Uses "form component" as the wording and adds no suffix to the description.
        addFillVerticalDescriptor(beanInfo, category, "form component", "");
    }

    /**
     * Accepts any Install4JBeanInfo, so callers that are not form component bean infos can reuse
     * it with their own wording and suffix.
     */
    public static void addFillVerticalDescriptor(Install4JBeanInfo beanInfo, String category, String componentDescription, String suffix) {
        Install4JPropertyDescriptor pd;
        pd = Install4JPropertyDescriptor.create(PROPERTY_FILL_VERTICAL, beanInfo.getBeanClass(), FILL_EXTRA_VERTICAL_SPACE_NAME,
                "If set, the " + componentDescription + " will expand to fill remaining vertical space. Extra vertical space is only available if " +
                        "the form is not scrollable. Custom form screens have a \"Scrollable\" property, which must be set to false." + suffix);
        pd.setPropertyCategory(category);
        // offer to turn off scrolling of the screen, since extra vertical space only exists for non-scrollable forms
        pd.setPropertyChangeListener(evt -> {
            // The listener casts the event source to FormEnvironmentContainer, and acts only when
            // the form's screen implements ScrollConfigurable.
            if (((FormEnvironmentContainer) evt.getSource()).getFormEnvironment().getScreen() instanceof ScrollConfigurable scrollConfigurable) {
                // Prompts only when the property is being switched on and the screen is still
                // scrollable; switching it off, or a screen that is already non-scrollable, causes
                // no dialog.
                if ((Boolean) evt.getNewValue() && scrollConfigurable.isScrollable()) {
                    // If the user declines, the property stays selected but the screen stays
                    // scrollable; only an accepted answer turns scrolling off.
                    if (Dialogs.showEnumDialog(GuiUtil.getParentWindow(), "Form should not be scrollable",
                            "This property only has an effect if the form is not scrollable.\nDo you want to set the \"Scrollable\" property of the form screen to \"false\"?",
                            DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE).isAccepted()) {
                        scrollConfigurable.setScrollable(false);
                    }
                }
            }
        });
        beanInfo.addPropertyDescriptor(pd);
    }

    /**
     * Returns the same descriptor so the call can wrap the create call inline.
     */
    public static Install4JPropertyDescriptor categoryUserInput(Install4JPropertyDescriptor pd) {
        pd.setPropertyCategory("User input");
        return pd;
    }

    /**
     * Fails when the variableName property of the bean is empty, as judged by the bean info's
     * checkNotEmpty.
     */
    public static void validateVariable(Bean bean, FormComponentBeanInfo beanInfo) throws BeanValidationException {
        beanInfo.checkNotEmpty(PROPERTY_VARIABLE_NAME, bean);
    }

    public static void addKeyValidatorDescriptor(FormComponentBeanInfo beanInfo) {
        // The expression returns boolean and receives formEnvironment, keyChar, text and
        // insertIndex in that order; text is the content before the key is applied.
        ScriptPropertyDescriptor spd = ScriptPropertyDescriptor.create(PROPERTY_KEY_VALIDATOR, beanInfo.getBeanClass(),
                "Key validation expression",
                "An expression or script that validates each key that is pressed in this component by the user." +
                        "<p>The <tt>text</tt> parameter does not contain> the modifications of this key event.</p>",
                boolean.class,
                new ScriptParameter("formEnvironment", FormEnvironment.class),
                new ScriptParameter("keyChar", char.class),
                new ScriptParameter("text", String.class),
                new ScriptParameter("insertIndex", int.class));
        // The code gallery tag filters which examples are offered for this script.
        spd.setCodeGalleryTags("keyValidation");
        beanInfo.addPropertyDescriptor(categoryUserInput(spd));
    }

    public static void addKeyListenerDescriptor(FormComponentBeanInfo beanInfo) {
        // Unlike the key validator, this script returns void, also receives keyCode, and its text
        // already includes the key's change.
        ScriptPropertyDescriptor spd = ScriptPropertyDescriptor.create(PROPERTY_KEY_LISTENER, beanInfo.getBeanClass(),
                "Key listener script",
                "A script that is executed each time that a key is pressed in this component by the user." +
                        "<p>The <tt>text</tt> parameter already contains the modification of this key event.</p>",
                void.class,
                new ScriptParameter("formEnvironment", FormEnvironment.class),
                new ScriptParameter("keyChar", char.class),
                new ScriptParameter("keyCode", int.class),
                new ScriptParameter("text", String.class),
                new ScriptParameter("insertIndex", int.class));
        beanInfo.addPropertyDescriptor(categoryUserInput(spd));
    }

    /**
     * The caller supplies the script parameters; FormattedTextfieldComponentBeanInfo, for example,
     * passes formEnvironment, validInput and text. The component description is inserted twice
     * into the help text.
     */
    public static void addInputVerifierDescriptor(FormComponentBeanInfo abstractTextfieldComponentBeanInfo, String componentDescription, ScriptParameter[] scriptParameters) {
        ScriptPropertyDescriptor ipd = ScriptPropertyDescriptor.create(PROPERTY_INPUT_VERIFIER, abstractTextfieldComponentBeanInfo.getBeanClass(),
                "Input validation expression", "An expression or script that validates the user input when the " + componentDescription + " loses the focus. " +
                        "If the expression returns false, the focus remains in the " + componentDescription + ". In that case you should display an error message.",
                boolean.class, scriptParameters);
        abstractTextfieldComponentBeanInfo.addPropertyDescriptor(categoryUserInput(ipd));
    }

    /**
     * Either the text or the icon may be empty on its own; validateCommonButtonProperties requires
     * at least one of them. The widget style properties are added under the "Button" name.
     */
    public static void addCommonButtonProperties(Install4JBeanInfo beanInfo) {
        beanInfo.addPropertyDescriptor(CategoryUtil.categoryButton(Install4JPropertyDescriptor.create(PROPERTY_BUTTON_TEXT, beanInfo.getBeanClass(), "Button text",
                "The text that is displayed on the button. Can be empty if the button icon is set.")));

        // Icon selection is limited to files, filtered by BeanInfoUtil.IMAGE_SUFFIXES.
        beanInfo.addPropertyDescriptor(CategoryUtil.categoryButton(FilePropertyDescriptor.create(PROPERTY_BUTTON_ICON_FILE, beanInfo.getBeanClass(), "Button icon",
                "The icon displayed on the button. Can be empty if the button text is set." +
                        "<p>To add a high-resolution image, create a file with double the resolution and an additional <tt>@2x</tt> after the name " +
                        "(e.g. <tt>image.png</tt> and <tt>image@2x.png</tt>) next to the selected image. To use different images in dark mode, add files " +
                        "with an additional <tt>_dark</tt> suffix (e.g. <tt>image_dark.png</tt> and <tt>image@2x_dark.png</tt>)</p>" +
                        "<p>The install4j runtime JAR file <tt>i4jruntime.jar</tt> contains a number of image files that you can reference here " +
                        "by prefixing the icon file name with \"icon:\". For example, <tt>icon:lock_open_32.png</tt> loads a 32x32 icon showing an open lock.</p>",
                FileSelectionMode.FILES_ONLY, BeanInfoUtil.IMAGE_SUFFIXES, "Image files")));
        BeanInfoUtil.addWidgetStyleProperties(beanInfo, "Button style", "Button");
    }

    public static void validateCommonButtonProperties(Bean bean, Install4JBeanInfo beanInfo) throws BeanValidationException {
        // Fails only when both are empty. The exception names no property, unlike validateRows.
        if (beanInfo.isEmpty(PROPERTY_BUTTON_TEXT, bean) && beanInfo.isEmpty(PROPERTY_BUTTON_ICON_FILE, bean)) {
            throw new BeanValidationException("Please enter either a button text or a button icon.");
        }
    }

    /**
     * Adds the font type descriptor and three dependent descriptors reparented under it, then
     * returns the type descriptor so the caller can configure it further.
     */
    public static Install4JPropertyDescriptor addFontProperty(Install4JBeanInfo beanInfo, String fontSpecificationProperty,
                                                              String fontTypeProperty, String fontStyleProperty,
                                                              String fontSizeProperty, String componentName) {
        Install4JPropertyDescriptor fontDescriptor = Install4JPropertyDescriptor.create(fontTypeProperty, beanInfo.getBeanClass(), "Font", "The font type of the " + componentName + ". For a derived font, you can optionally change size, and font attributes, with a custom font you can also choose a different font face.");
        beanInfo.addPropertyDescriptor(fontDescriptor);

        // The discriminator value o is the font type: CUSTOM shows only the font specification,
        // while DERIVED shows the style and size descriptors below.
        beanInfo.addPropertyDescriptor(BeanInfoUtil.reparent(fontTypeProperty, Install4JPropertyDescriptor.create(fontSpecificationProperty, beanInfo.getBeanClass(),
                "Font specification", "The font specification for the " + componentName + ".")).setVisibilityDiscriminator((bean, o) -> o.equals(FontType.CUSTOM)));

        beanInfo.addPropertyDescriptor(BeanInfoUtil.reparent(fontTypeProperty, Install4JPropertyDescriptor.create(fontStyleProperty, beanInfo.getBeanClass(),
                "Font style", "The font style of the " + componentName + ".")).setVisibilityDiscriminator((bean, o) -> o.equals(FontType.DERIVED)));

        beanInfo.addPropertyDescriptor(BeanInfoUtil.reparent(fontTypeProperty, Install4JPropertyDescriptor.create(fontSizeProperty, beanInfo.getBeanClass(),
                "Font size in percent", "The font size of the " + componentName + " in percent relative to the default font.")).setVisibilityDiscriminator((bean, o) -> o.equals(FontType.DERIVED)));
        return fontDescriptor;
    }

    /**
     * Puts the rows descriptor in the given category; the rule that rows must be positive is
     * enforced separately by validateRows.
     */
    public static void addRowsProperty(Install4JBeanInfo beanInfo, String categoryName) {
        beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_ROWS, beanInfo.getBeanClass(), "Text area rows",
                "The height of the text area, expressed as a multiple of line heights. Must be greater than zero." +
                "<p>This property only has an effect if the \"" + FILL_EXTRA_VERTICAL_SPACE_NAME + "\" property is not selected.</p>").setPropertyCategory(categoryName));
    }

    public static void validateRows(Bean bean, Install4JBeanInfo beanInfo) throws BeanValidationException {
        // Finds the descriptor by name, so the bean info must have registered rows, for example
        // through addRowsProperty, before validation runs.
        Install4JPropertyDescriptor descriptor = beanInfo.findPropertyDescriptor(PROPERTY_ROWS);
        // The value is cast to Integer and unboxed into an int.
        int rows = (Integer) beanInfo.getPropertyValue(descriptor, bean);
        // Zero and negative values fail, with the rows property name attached to the exception; a
        // value of 1 passes.
        if (rows <= 0) {
            throw new BeanValidationException("The number of rows must be greater than zero.", PROPERTY_ROWS);
        }
    }

    public static void addIsMakeTextSelectableProperty(Install4JBeanInfo beanInfo) {
        // Registers the makeTextSelectable property in the "Label" category.
        Install4JPropertyDescriptor makeTextSelectableDesc = Install4JPropertyDescriptor.create("makeTextSelectable", beanInfo.getBeanClass(), "Make text selectable", "If selected, the user will be able to select parts of the label text with the mouse and use the copy keyboard action to copy the selection to the clipboard.");
        makeTextSelectableDesc.setPropertyCategory(CATEGORY_LABEL);
        beanInfo.addPropertyDescriptor(makeTextSelectableDesc);
    }




    /**
     * The first form component of the class among the configs, or a new one.
     */
    public static <T> T findOrCreateFormComponent(List<BeanConfig> configs, Class<T> formComponentClass) {
        // Configs are searched in list order, and getOrInstantiateBean may create the bean for a
        // config. isInstance also matches subclasses, so the first compatible bean is returned.
        for (BeanConfig config : configs) {
            Object bean = config.getOrInstantiateBean();
            if (formComponentClass.isInstance(bean)) {
                return formComponentClass.cast(bean);
            }
        }
        try {
            // Needs an accessible no-arg constructor. Any reflective failure is wrapped in
            // IllegalStateException, and the new instance is not added to configs.
            return formComponentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
