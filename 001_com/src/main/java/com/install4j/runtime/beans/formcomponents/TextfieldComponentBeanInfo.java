/*
 * Describes the plain text field form component and, through its protected constructor, serves as
 * a base for other text field types. The public constructor supplies the display name,
 * description, a null id and the TextfieldComponent class. After the text-component setup, the
 * protected constructor adds the text component style properties and a columns descriptor under
 * the "Text field" category. It then adds an enter-goes-to-next-screen option in the user input
 * category.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Description;

@BeanInfo
public class TextfieldComponentBeanInfo extends TextComponentBeanInfo {

    /**
     * Public because SpinnerComponentBeanInfo reuses this style name for its widget style
     * properties.
     */
    public static final String TEXT_FIELD_STYLE_NAME = "Text component style";

    private static final Class<TextfieldComponent> BEAN_CLASS = TextfieldComponent.class;

    private static final String PROPERTY_COLUMNS = "columns";

    private static final String PROPERTY_ENTER_GOES_TO_NEXT_SCREEN = "enterGoesToNextScreen";

    @BeanInfo
    public TextfieldComponentBeanInfo() {
        this("Text field", "A text field with an optional leading label. The user input is saved to a variable.",
                null, BEAN_CLASS);
    }

    protected TextfieldComponentBeanInfo(String displayName, @Description String shortDescription, Integer id, Class<? extends TextfieldComponent> beanClass) {
        super(displayName, shortDescription, id, beanClass);
        // getTextCategory is virtual, so a subclass that overrides it also moves these style
        // properties into its own category.
        BeanInfoUtil.addWidgetStyleProperties(this, TEXT_FIELD_STYLE_NAME, getTextCategory());
        addPropertyDescriptor(categoryText(Install4JPropertyDescriptor.create(
                PROPERTY_COLUMNS,
                getBeanClass(),
                "Text field columns",
                "The width of the text field, expressed as a multiple of the width of the character 'm'. If zero, the text field will fill the entire horizontal space.")));
        addPropertyDescriptor(FormComponentUtil.categoryUserInput(Install4JPropertyDescriptor.create(
                PROPERTY_ENTER_GOES_TO_NEXT_SCREEN,
                getBeanClass(),
                "Enter goes to next screen",
                "If selected, hitting the <tt>ENTER</tt> key while the text field is focused, will go to the next screen, just as if the user had clicked on the \"Next\" button.")
        ));
    }

    @Override
    protected String getTextCategory() {
        return "Text field";
    }

}
