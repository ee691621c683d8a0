/*
 * Describes the shared editor metadata for form screens. The constructor registers property
 * descriptors for the title and subtitle, for horizontal and vertical fill with their anchors, and
 * for scrolling and navigation-direction visibility, grouping most of them into categories. Each
 * anchor property is attached to its fill property and is shown only while that fill is off. Icons
 * are set last through the overridable getSmallIcon and getLargeIcon. These run during this
 * constructor, before any subclass constructor body, so overrides may only rely on static state.
 * validateBean rejects a bean whose title is empty.
 */
package com.install4j.runtime.beans.screens;

import com.welneria.internal.annotations.NullableArg;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.beans.descriptors.editors.sorting.PropertySortKeys;
import com.install4j.MessageDialogs;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.common.CategoryUtil;

import javax.swing.Icon;

import static com.install4j.api.beaninfo.Install4JPropertyDescriptor.create;

public abstract class AbstractFormScreenBeanInfo extends SystemScreenBeanInfo implements BeanValidator {

    /**
     * Loaded once per class and shared by every instance; the default small and large icons come
     * from this holder.
     */
    private static final BeanIconHolder ICON = MessageDialogs.loadIcon("form_screen.svg");

    /**
     * Used both as the scrollable property's display name and inside the vertical-fill help text,
     * so the two stay in step.
     */
    public static final String SCROLLABLE_DISPLAY_NAME = "Scrollable";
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
     * Starts with a space because it is appended directly after a full sentence in the title and
     * subtitle descriptions.
     */
    private static final String CONSOLE_NOTICE = " This question is also used by the console installer for presenting the screen.";

    protected AbstractFormScreenBeanInfo(String displayName, @NullableArg String shortDescription, String category, Integer sortKey, Class<? extends FormScreen> beanClass) {
        super(displayName, shortDescription, category, true, false, sortKey, beanClass);

        // Title and subtitle go through CategoryUtil.categoryMessages instead of the local
        // categoryForm helper, so they do not receive the "Form" category here.
        Install4JPropertyDescriptor title = create(PROPERTY_TITLE, beanClass, "Screen title", "The title of the screen, shown in a bold and larger font. Should be a concise subject." + CONSOLE_NOTICE);
        addPropertyDescriptor(CategoryUtil.categoryMessages(title));

        Install4JPropertyDescriptor subTitle = create(PROPERTY_SUB_TITLE, beanClass, "Screen subtitle", "The subtitle of the screen, shown below the title in a normal font. Should be a short question." + CONSOLE_NOTICE);
        addPropertyDescriptor(CategoryUtil.categoryMessages(subTitle));

        addPropertyDescriptor(categoryForm(create(PROPERTY_FILL_HORIZONTALLY, beanClass, "Fill horizontal space", "If set, the form will fill the entire horizontal extent of the screen. " +
                "Otherwise, it will be added at the selected anchor and all form components will not be wider than their preferred widths.")));
        // Not wrapped in categoryForm; setParentProperty nests it under the horizontal fill
        // property. The discriminator hides it whenever isFillHorizontal is true. The cast to
        // FormScreen holds because the constructor only accepts FormScreen subclasses as
        // beanClass.
        addPropertyDescriptor(create(PROPERTY_HORIZONTAL_ANCHOR, beanClass, "Horizontal anchor", "If \"Fill horizontal space\" is not selected, the form can be placed at " +
                "different locations in the available space.").setParentProperty(PROPERTY_FILL_HORIZONTALLY)
                .setVisibilityDiscriminator((bean, config) -> !((FormScreen) bean).isFillHorizontal())
                .setContext("horizontal")
        );

        // The vertical counterpart of the horizontal pair; its help text embeds
        // SCROLLABLE_DISPLAY_NAME, giving "...when the "Scrollable" property is selected".
        addPropertyDescriptor(categoryForm(create(PROPERTY_FILL_VERTICALLY, beanClass, "Fill vertical space", "If set, the form will fill the entire vertical extent of the screen. " +
                "Otherwise, it will be at the selected anchor. Note that form components always have their preferred heights when the \"" + SCROLLABLE_DISPLAY_NAME + "\" " +
                "property is selected. If \"Fill vertical space\" is selected, the form starts at the top and any remaining space is empty.")));
        // Visible only while isFillVertical is false; the "vertical" context string separates it
        // from the horizontal anchor, which otherwise uses the same construction.
        addPropertyDescriptor(create(PROPERTY_VERTICAL_ANCHOR, beanClass, "Vertical anchor", "If \"Fill vertical space\" is not selected, the form can be placed at " +
                "different locations in the available space.").setParentProperty(PROPERTY_FILL_VERTICALLY)
                .setVisibilityDiscriminator((bean, config) -> !((FormScreen) bean).isFillVertical())
                .setContext("vertical")
        );

        addPropertyDescriptor(categoryForm(create(PROPERTY_SCROLLABLE, beanClass, SCROLLABLE_DISPLAY_NAME, "If set, the form will be wrapped in a scroll pane. If not " +
                "set, certain form components which can grow in the vertical direction (like the text area form component) can claim remaining vertical space. Please note that those " +
                "components have to be configured accordingly.")));

        // Placed in the "Control Flow" category, with a sort key one above
        // PropertySortKeys.CONTROL_FLOW_SORT_KEY. The help text embeds the NEXT_ONLY and BACK_ONLY
        // enum constants through their string conversion.
        addPropertyDescriptor(categoryControlFlow(create(PROPERTY_VISIBILITY_FOR_NAVIGATION_DIRECTION, beanClass, "Screen can be reached", "Determines if the screen will be shown when the " +
                "user reaches this screen by clicking the \"Next\" or the \"Back\" button. If \"" + VisibilityForNavigationDirection.NEXT_ONLY +
                "\" is selected, the screen is not added to the screen history. If \"" + VisibilityForNavigationDirection.BACK_ONLY + "\" is selected, the screen is only added to the screen " +
                "history, but is not shown for the forward traversal.")).setSortKey(PropertySortKeys.CONTROL_FLOW_SORT_KEY+1)
        );

        // Runs last so that every descriptor is registered first; the getters are virtual, so a
        // subclass override decides which icons are used.
        setIcons(getSmallIcon(), getLargeIcon());
    }

    protected Icon getSmallIcon() {
        return ICON.small();
    }

    protected Icon getLargeIcon() {
        return ICON.large();
    }

    /**
     * Builds the shared description tail for subclasses: getGenericDescription("A screen") yields
     * "A screen to which form components can be added. ...".
     */
    protected static String getGenericDescription(String title) {
        return title + " to which form components can be added. By default, form components are layouted along the vertical axis, but " +
                "you can use layout groups for greater flexibility. Form components with user input are bound to installer variables that can by " +
                "referenced by other elements in the installer, for example by actions.";
    }

    /**
     * Mutates the descriptor and returns the same instance so it can be nested inside
     * addPropertyDescriptor.
     */
    private static Install4JPropertyDescriptor categoryForm(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory(CATEGORY_FORM);
        return descriptor;
    }

    private static Install4JPropertyDescriptor categoryControlFlow(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Control Flow");
        return descriptor;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Only the title is required; an empty subtitle passes validation.
        checkNotEmpty(PROPERTY_TITLE, bean);
    }
}
