/*
 * Adds the descriptors that layout groups share: cell spacing, an image with dependent edge,
 * inset, overlap and border settings, colors, and line-border settings. Dependent descriptors are
 * attached with setParentProperty and given visibility discriminators. Each discriminator tests
 * the value passed to it against the bean's current state, and the border-title check casts that
 * value to BorderSides, the type of its parent.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Anchor;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.formcomponents.BorderSides;
import com.welneria.internal.annotations.Localized;
import com.welneria.internal.gui.GuiColors;

import java.awt.Color;

public abstract class LayoutManagerGroupBeanInfo extends FormComponentGroupBeanInfo {
    /**
     * Public constant taken directly from GuiColors.LAYOUT_MARKER.
     */
    public static final Color COLOR_LAYOUT_MARKER = GuiColors.LAYOUT_MARKER;

    private static final String PROPERTY_CELL_SPACING = "cellSpacing";

    /**
     * Public, unlike the other keys. The image-related children name it as their parent.
     */
    public static final String PROPERTY_IMAGE_FILE = "imageFile";
    private static final String PROPERTY_IMAGE_ANCHOR = "imageAnchor";
    private static final String PROPERTY_IMAGE_EDGE_AXIS_TYPE = "imageEdgeAxisType";
    private static final String PROPERTY_IMAGE_EDGE_BACKGROUND_COLOR = "imageEdgeBackgroundColor";
    private static final String PROPERTY_IMAGE_OVERLAP = "imageOverlap";

    private static final String PROPERTY_BACKGROUND_COLOR = "backgroundColor";
    private static final String PROPERTY_FOREGROUND_COLOR = "foregroundColor";
    private static final String PROPERTY_IMAGE_INSETS = "imageInsets";
    private static final String PROPERTY_IMAGE_EDGE_BORDER = "imageEdgeBorder";
    private static final String PROPERTY_IMAGE_EDGE_BORDER_COLOR = "imageEdgeBorderColor";
    private static final String PROPERTY_IMAGE_EDGE_BORDER_WIDTH = "imageEdgeBorderWidth";

    private static final String PROPERTY_BORDER_SIDES = "borderSides";
    private static final String PROPERTY_BORDER_TITLE = "borderTitle";
    private static final String PROPERTY_BORDER_COLOR = "borderColor";
    private static final String PROPERTY_BORDER_WIDTH = "borderWidth";

    protected LayoutManagerGroupBeanInfo(String nameWithSpaces, @Localized String description, Class<? extends LayoutManagerGroup> beanClass) {
        super(nameWithSpaces, description, beanClass);

        // Only cell spacing is put into the Layout category here. The descriptors that follow get
        // no category in this constructor.
        addPropertyDescriptor(categoryLayout(Install4JPropertyDescriptor.create(PROPERTY_CELL_SPACING, getBeanClass(),
                "Cell spacing",
                "The cell spacing determines how many pixels are inserted between single components in the layout group.")));

        // File chooser limited to files with the suffixes in BeanInfoUtil.IMAGE_SUFFIXES.
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_IMAGE_FILE,
                getBeanClass(),
                "Image File",
                "An image that is shown on the edge or as a background. Apart from an image that is anchored to the center of the group, the image " +
                "can optionally cut off an entire edge from the group. In that case, it is possible to set a background color for the edge stripe " +
                "so that the image can blend into the surroundings. Can be empty." +

                        "<p>To add a high-resolution image, create a file with double the resolution and an additional <tt>@2x</tt> after the name (e.g. <tt>image.png</tt> and <tt>image@2x.png</tt>) next to the selected image. " +
                        "To use different images in dark mode, add files with an additional <tt>_dark</tt> suffix (e.g. <tt>image_dark.png</tt> and <tt>image@2x_dark.png</tt>)</p>" +
                        "<p>The install4j runtime JAR file <tt>i4jruntime.jar</tt> contains a number of image files that you can reference here by prefixing the icon file name with \"icon:\". " +
                        "For example, <tt>icon:lock_open_32.png</tt> loads a 32x32 icon showing an open lock.</p>", FileSelectionMode.FILES_ONLY, BeanInfoUtil.IMAGE_SUFFIXES, "Image files"));

        // Shown only when the image file value is non-null and has a non-empty string form.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_ANCHOR, getBeanClass(), "Image anchor",
                "The anchor where the image will be attached to in the layout group. If " + Anchor.CENTER + " is chosen, the image is always displayed in the background.").setParentProperty(PROPERTY_IMAGE_FILE).setVisibilityDiscriminator((bean, value) -> isNotEmpty(value)));

        // The && short-circuits, so the anchor is read only once an image is set. The axis choice
        // then appears only for corner anchors.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_EDGE_AXIS_TYPE, getBeanClass(), "Image edge",
                "For corner anchors, you have to select either the horizontal or the vertical edge that will optionally be filled with the image edge background color and that will be cut of from the layout group if the image is not displayed in the background.")
                .setParentProperty(PROPERTY_IMAGE_FILE)
                .setVisibilityDiscriminator((bean, value) -> isNotEmpty(value) && ((LayoutManagerGroup) bean).getImageAnchor().isCorner()));

        // Hidden when the anchor is CENTER. With an image set and any other anchor, it is shown.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_EDGE_BACKGROUND_COLOR, getBeanClass(), "Image edge background color",
                "The background color that the image edge should be filled with. If the image terminates with the same color, the image will " +
                "blend with the background and the entire edge will look like a single visual element." +
                "<p>Not available if the anchor is set to \"" + Anchor.CENTER + "\"</p>")
                .setParentProperty(PROPERTY_IMAGE_FILE)
                .setVisibilityDiscriminator((bean, value) -> isNotEmpty(value) && ((LayoutManagerGroup) bean).getImageAnchor() != Anchor.CENTER));

        // Same rule as the image anchor: visible whenever an image is set.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_INSETS, getBeanClass(), "Image insets",
                "The insets around the image. The format is top;left;bottom;right, use the drop-down button at the right side to show the insets editor.").setParentProperty(PROPERTY_IMAGE_FILE).setVisibilityDiscriminator((bean, value) -> isNotEmpty(value)));

        // Same condition as the edge background color.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_OVERLAP, getBeanClass(), "Overlap with contained components",
                "If selected, the image will be used as a background image and form components contained in " +
                        "the layout group will overlap with the image. Otherwise, the image edge will be cut off from the layout group and form " +
                        "components will not overlap with the image. In that case, the insets of the layout group will be applied to the actual " +
                        "content area that excludes the image edge." +
                        "<p>Not available if the anchor is set to \"" + Anchor.CENTER + "\"</p>")
                .setParentProperty(PROPERTY_IMAGE_FILE)
                .setVisibilityDiscriminator((bean, value) -> isNotEmpty(value) && ((LayoutManagerGroup) bean).getImageAnchor() != Anchor.CENTER));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_EDGE_BORDER, getBeanClass(), "Image edge border",
                "If selected, the image edge will be separated by a line border from the content area. " +
                        "<p>Not available if the image overlaps the contained components.</p>")
                .setParentProperty(PROPERTY_IMAGE_FILE)
                .setVisibilityDiscriminator((bean, value) -> {
                    // The bean is cast to LayoutManagerGroup, so this descriptor only works for
                    // beans of that type.
                    LayoutManagerGroup layoutManagerGroup = (LayoutManagerGroup) bean;
                    // All three must hold. For example, with an image set, a corner anchor and
                    // overlap selected, the border option is hidden.
                    return isNotEmpty(value) && (layoutManagerGroup.getImageAnchor() != Anchor.CENTER) && !layoutManagerGroup.isImageOverlap();
                }));

        // Nested under the edge border property and given no discriminator of its own.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_EDGE_BORDER_COLOR, getBeanClass(), "Image edge border color",
                "The color of the image edge border. Leave empty to choose the default separator color of the " +
                        "current look and feel.").setParentProperty(PROPERTY_IMAGE_EDGE_BORDER));

        // Also nested under the edge border with no discriminator.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_IMAGE_EDGE_BORDER_WIDTH, getBeanClass(), "Image edge border width",
                "The width of the image edge border in pixels.").setParentProperty(PROPERTY_IMAGE_EDGE_BORDER));

        // Top-level with no parent, so it is always offered.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_BACKGROUND_COLOR, getBeanClass(), "Background color",
                "The background color of the layout group. Can be empty."));

        // Also top-level with no parent.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FOREGROUND_COLOR, getBeanClass(), "Foreground color",
                "The foreground color of the layout group. Can be empty. If set, all contained form components will use this foreground color " +
                        "except those that have an explicitly configured foreground color."));

        // Border sides is the parent of the border color, width and title below.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_BORDER_SIDES, getBeanClass(), "Border sides",
                "On which sides a line border should be painted around the form component, a list of \"top\", \"right\", \"bottom\" and \"left\", " +
                        "separated by semicolons. Use the drop-down button to select the sides visually."));

        // Tests only for null, unlike the image children, which also reject an empty string form.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_BORDER_COLOR, getBeanClass(), "Border color",
                "The color of the drawn border sides. Leave empty to choose the default separator color of the " +
                        "current look and feel.").setParentProperty(PROPERTY_BORDER_SIDES).setVisibilityDiscriminator((bean, value) -> value != null));

        // Same null test as the border color.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_BORDER_WIDTH, getBeanClass(), "Border width",
                "The width of the drawn border sides in pixels.").setParentProperty(PROPERTY_BORDER_SIDES).setVisibilityDiscriminator((bean, value) -> value != null));

        // Shown only when the sides value is non-null and its flags equal exactly 15. For example,
        // flags of 14 hide the title.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_BORDER_TITLE, getBeanClass(), "Border title",
                "A title that is displayed in the top-left corner of the border. Leave empty if no title should be displayed.").setParentProperty(PROPERTY_BORDER_SIDES).setVisibilityDiscriminator((bean, value) -> value != null && ((BorderSides) value).getBorderFlags() == 15));
    }

    /**
     * Null gives false. Otherwise the value's toString decides, so an empty string is treated as
     * empty and any non-empty text counts as set.
     */
    private boolean isNotEmpty(Object value) {
        return value != null && !value.toString().isEmpty();
    }
}
