/*
 * Base bean info for form screens. The constructor registers property descriptors for the title
 * and subtitle, form fill and anchor settings, scrolling, and visibility by navigation direction,
 * then sets the icons. Each anchor property is nested under its fill property and is shown only
 * while that fill flag is off. Descriptions are built from shared constants so that
 * cross-references between them stay consistent. Validation requires only a non-empty title.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.Dialogs;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.gui.screens.ScreenBeanInfo;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.welneria.internal.annotations.Localizable;

import javax.swing.Icon;

public abstract class AbstractFormScreenBeanInfo extends SystemScreenBeanInfo implements BeanValidator {
    /**
     * Loaded once per class; subclasses can override getSmallIcon or getLargeIcon to supply other
     * icons.
     */
    private static final BeanIconHolder ICON = Dialogs.loadBeanIconHolder("form_screen.svg");

    /**
     * Used both as the scrollable property's display name and inside the vertical-fill
     * description, so the two always match.
     */
    public static final String SCROLLABLE_DISPLAY_NAME = "Scrollable";

    /**
     * These names are passed with screenBeanClass to Install4JPropertyDescriptor.create to
     * identify each property; validateBean checks PROPERTY_TITLE.
     */
    public static final String PROPERTY_TITLE = "title";
    public static final String PROPERTY_SUB_TITLE = "subTitle";
    public static final String PROPERTY_FILL_HORIZONTALLY = "fillHorizontally";
    public static final String PROPERTY_FILL_VERTICALLY = "fillVertically";
    public static final String PROPERTY_HORIZONTAL_ANCHOR = "horizontalAnchor";
    public static final String PROPERTY_VERTICAL_ANCHOR = "verticalAnchor";
    public static final String PROPERTY_SCROLLABLE = "scrollable";
    public static final String PROPERTY_VISIBILITY_FOR_NAVIGATION_DIRECTION = "visibilityForNavigationDirection";

    public static final String CATEGORY_FORM = "Form";

    /**
     * Begins with a space because it is appended directly to the end of the title and subtitle
     * descriptions.
     */
    private static final String CONSOLE_NOTICE = " This question is also used by the console installer for presenting the screen.";

    /**
     * screenBeanClass must be a FormScreen subclass because both anchor visibility lambdas cast
     * the bean to FormScreen.
     */
    protected AbstractFormScreenBeanInfo(String name, @Localizable String displayName, String description, Integer screenOrder, Class<? extends FormScreen> screenBeanClass) {
        super(name, displayName, description, true, false, screenOrder, screenBeanClass);

        // The title and subtitle take the messages category from CategoryUtil rather than the Form
        // category.
        addPropertyDescriptor(CategoryUtil.categoryMessages(Install4JPropertyDescriptor.create(PROPERTY_TITLE, screenBeanClass, "Screen title", "The title of the screen, shown in a bold and larger font. Should be a concise subject." + CONSOLE_NOTICE)));

        addPropertyDescriptor(CategoryUtil.categoryMessages(Install4JPropertyDescriptor.create(PROPERTY_SUB_TITLE, screenBeanClass, "Screen subtitle", "The subtitle of the screen, shown below the title in a normal font. Should be a short question." + CONSOLE_NOTICE)));

        addPropertyDescriptor(categoryForm(Install4JPropertyDescriptor.create(PROPERTY_FILL_HORIZONTALLY, screenBeanClass, "Fill horizontal space",
                "If set, the form will fill the entire horizontal extent of the screen. Otherwise, it will be added at the selected anchor and all form components will not be wider than their preferred widths.")));

        // Nested under the fill-horizontally property and shown only while the bean's
        // isFillHorizontal is false, so clearing that option reveals the anchor; the lambda
        // ignores its value argument.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_HORIZONTAL_ANCHOR, screenBeanClass, "Horizontal anchor", "If \"Fill horizontal space\" is not selected, the form can be placed at different locations in the available space.")
                .setParentProperty(PROPERTY_FILL_HORIZONTALLY).setVisibilityDiscriminator((bean, value) -> !((FormScreen) bean).isFillHorizontal())
                .setContext("horizontal"));

        addPropertyDescriptor(categoryForm(Install4JPropertyDescriptor.create(PROPERTY_FILL_VERTICALLY, screenBeanClass, "Fill vertical space",
                "If set, the form will fill the entire vertical extent of the screen. Otherwise, it will be at the selected anchor. Note that form components always have their preferred heights when the \"" + SCROLLABLE_DISPLAY_NAME + "\" property is selected. " +
                "If \"Fill vertical space\" is selected, the form starts at the top and any remaining space is empty.")));

        // Same pattern as the horizontal anchor, but keyed to isFillVertical.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_VERTICAL_ANCHOR, screenBeanClass, "Vertical anchor", "If \"Fill vertical space\" is not selected, the form can be placed at different locations in the available space.")
                .setParentProperty(PROPERTY_FILL_VERTICALLY).setVisibilityDiscriminator((bean, value) -> !((FormScreen) bean).isFillVertical())
                .setContext("vertical"));

        addPropertyDescriptor(categoryForm(Install4JPropertyDescriptor.create(PROPERTY_SCROLLABLE, screenBeanClass, SCROLLABLE_DISPLAY_NAME,
                "If set, the form will be wrapped in a scroll pane. If not set, certain form components which can grow in the vertical direction (like the text area form component) can claim remaining vertical space. " +
                        "Please note that those components have to be configured accordingly.")));

        // The description inserts the NEXT_ONLY and BACK_ONLY constants through String.valueOf, so
        // it follows their string form.
        addPropertyDescriptor(categoryControlFlow(Install4JPropertyDescriptor.create(PROPERTY_VISIBILITY_FOR_NAVIGATION_DIRECTION, screenBeanClass, "Screen can be reached",
                "Determines if the screen will be shown when the user reaches this screen by clicking the \"Next\" or the \"Back\" button. If \"" + String.valueOf(VisibilityForNavigationDirection.NEXT_ONLY) + "\" is selected," +
                        " the screen is not added to the screen history. If \"" + String.valueOf(VisibilityForNavigationDirection.BACK_ONLY) + "\" is selected, the screen is only added to the screen history, but is not shown for the forward traversal."))
                .setSortKey(ScreenBeanInfo.safeBackButtonOrder.intValue() + 1));

        // These overridable getters are called from the constructor, so an override runs before
        // the overriding subclass's own fields are initialized.
        setIcons(getSmallIcon(), (getLargeIcon()));
    }

    protected Icon getSmallIcon() {
        return ICON.small();
    }

    protected Icon getLargeIcon() {
        return ICON.large();
    }

    /**
     * suffix opens the sentence; for example, "A screen" yields "A screen to which form components
     * can be added. ...".
     */
    protected static String getGenericDescription(String suffix) {
        return suffix + " to which form components can be added. By default, form components are layouted along the vertical axis, but you can use layout groups for greater flexibility. Form components with user input are bound to installer variables " +
                "that can by referenced by other elements in the installer, for example by actions.";
    }

    /**
     * Sets the category on the given descriptor and returns that same descriptor, so the call can
     * wrap create(...) inline.
     */
    private static Install4JPropertyDescriptor categoryForm(Install4JPropertyDescriptor pd) {
        pd.setPropertyCategory(CATEGORY_FORM);
        return pd;
    }


    /**
     * Same as categoryForm, but assigns the Control Flow category.
     */
    private static Install4JPropertyDescriptor categoryControlFlow(Install4JPropertyDescriptor pd) {
        pd.setPropertyCategory("Control Flow");
        return pd;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Only the title is checked here; this method does not validate the subtitle or any other
        // property.
        checkNotEmpty(PROPERTY_TITLE, bean);
    }
}
