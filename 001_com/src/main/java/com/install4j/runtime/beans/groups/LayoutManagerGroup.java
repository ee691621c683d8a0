/*
 * Holds the layout settings shared by groups such as the horizontal, vertical and tab groups.
 * These are the cell spacing, the colors, an optional border with title, width and sides, and an
 * optional image with anchor, insets, overlap and an edge border. Subclasses supply the default
 * anchor and the orientation along which members are placed. The properties are only stored and
 * returned here, and only the border title passes through replaceVariables when read.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.Anchor;
import com.install4j.runtime.beans.formcomponents.AxisType;
import com.install4j.runtime.beans.formcomponents.BorderSides;

import java.awt.Color;
import java.awt.Insets;
import java.io.File;

/**
 * A form component group that lays out its members along one axis, with optional image and
 * border.
 */
public abstract class LayoutManagerGroup extends FormComponentGroup {
    /**
     * The colors, border sides, image file and image insets default to null when not set, and both
     * border widths default to zero.
     */
    private Color backgroundColor;
    private Color borderColor;
    private BorderSides borderSides;
    private String borderTitle = "";
    private int borderWidth;
    private Color foregroundColor;
    private AxisType imageEdgeAxisType = AxisType.HORIZONTAL;
    private Color imageEdgeBackgroundColor;
    private boolean imageEdgeBorder;
    private Color imageEdgeBorderColor;
    private int imageEdgeBorderWidth;
    private File imageFile;
    private Insets imageInsets;
    /**
     * Set from getDefaultCellSpacing during field initialization in this class's constructor, so
     * an override runs before the subclass's own fields are set and must not read them. The
     * spacing is 6 unless that method is overridden.
     */
    private int cellSpacing = getDefaultCellSpacing();
    /**
     * Starts at NORTHWEST, like the group anchor.
     */
    private Anchor imageAnchor = Anchor.NORTHWEST;
    private boolean imageOverlap;

    /**
     * Returns 6, and a subclass can override it to change the starting spacing.
     */
    protected int getDefaultCellSpacing() {
        return 6;
    }

    /**
     * The anchor a subclass prefers: WEST for horizontal groups, NORTHWEST for vertical and tab
     * groups. It is separate from the anchor property, which starts at NORTHWEST.
     */
    public abstract Anchor getDefaultAnchor();

    /**
     * The axis along which members go: HORIZONTAL for the horizontal group, VERTICAL for the
     * vertical and tab groups.
     */
    public abstract GroupOrientation getGroupOrientation();

    public int getCellSpacing() {
        return cellSpacing;
    }

    /**
     * The value is not checked, so a negative value is stored as given.
     */
    public void setCellSpacing(int cellSpacing) {
        this.cellSpacing = cellSpacing;
    }

    public Anchor getImageAnchor() {
        return imageAnchor;
    }

    public void setImageAnchor(Anchor imageAnchor) {
        this.imageAnchor = imageAnchor;
    }

    public boolean isImageOverlap() {
        return imageOverlap;
    }

    public void setImageOverlap(boolean imageOverlap) {
        this.imageOverlap = imageOverlap;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public BorderSides getBorderSides() {
        return borderSides;
    }

    public void setBorderSides(BorderSides borderSides) {
        this.borderSides = borderSides;
    }

    public String getBorderTitle() {
        return replaceVariables(borderTitle);
    }

    public void setBorderTitle(String borderTitle) {
        this.borderTitle = borderTitle;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public AxisType getImageEdgeAxisType() {
        return imageEdgeAxisType;
    }

    public void setImageEdgeAxisType(AxisType imageEdgeAxisType) {
        this.imageEdgeAxisType = imageEdgeAxisType;
    }

    public Color getImageEdgeBackgroundColor() {
        return imageEdgeBackgroundColor;
    }

    public void setImageEdgeBackgroundColor(Color imageEdgeBackgroundColor) {
        this.imageEdgeBackgroundColor = imageEdgeBackgroundColor;
    }

    public boolean isImageEdgeBorder() {
        return imageEdgeBorder;
    }

    public void setImageEdgeBorder(boolean imageEdgeBorder) {
        this.imageEdgeBorder = imageEdgeBorder;
    }

    public Color getImageEdgeBorderColor() {
        return imageEdgeBorderColor;
    }

    public void setImageEdgeBorderColor(Color imageEdgeBorderColor) {
        this.imageEdgeBorderColor = imageEdgeBorderColor;
    }

    public int getImageEdgeBorderWidth() {
        return imageEdgeBorderWidth;
    }

    public void setImageEdgeBorderWidth(int imageEdgeBorderWidth) {
        this.imageEdgeBorderWidth = imageEdgeBorderWidth;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public Insets getImageInsets() {
        return imageInsets;
    }

    public void setImageInsets(Insets imageInsets) {
        this.imageInsets = imageInsets;
    }
}
