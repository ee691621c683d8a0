/*
 * Static icon loading and yes/no confirmation dialogs for the IDE. A single SvgLoader rooted at
 * com/install4j/svg/ serves every icon method. The small and large helpers fix the size at 16 and
 * 32 pixels. loadIcon(String) alone chooses between that loader and IMAGE_RESOLVER, which falls
 * back to the images folder. The confirmation methods ask a question without a parent window and
 * report whether the answer was yes.
 */
package com.install4j;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.DisabledAwareIcon;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.ResourceIcon;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.SvgLoader;
import com.install4j.runtime.beans.common.BeanIconHolder;

import java.awt.Image;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Static dialog and icon helpers of the IDE. The dialogs themselves come from com.melmedor.Dialogs;
 * icons are looked up in the SVG folder first, then in images/ beside this class.
 */
public class Dialogs extends com.melmedor.Dialogs {
    private static final int SMALL_SIZE = 16;
    private static final int LARGE_SIZE = 32;

    private static SvgLoader svgLoader = new SvgLoader("com/install4j/svg/");

    /**
     * A name not found in the SVG folder is looked up as a class resource under IMAGES_FOLDER,
     * resolved relative to this class's package.
     */
    public static final ResourceIcon.ImageUrlResolver IMAGE_RESOLVER = name -> {
        URL url = svgLoader.findResource(name);
        return url != null ? url : Dialogs.class.getResource(IMAGES_FOLDER + "/" + name);
    };

    /**
     * Must stay below svgLoader and IMAGE_RESOLVER, which loadIcon uses.
     */
    public static final List<Image> WINDOW_ICONS = Arrays.asList(
            toImage(loadIcon("install4j.svg", 16)),
            toImage(loadIcon("install4j.svg", 32)),
            toImage(loadIcon("install4j.svg", 48)),
            toImage(loadIcon("install4j.svg", 128))
    );

    private Dialogs() {
    }

    public static Icon loadIcon(String iconName) {
        // Only a name that ends in .svg and exists in the SVG folder goes to the SVG loader; a
        // name like "app.png", or an SVG that is absent, goes through DisabledAwareIcon with
        // IMAGE_RESOLVER.
        Icon result = iconName.endsWith(".svg") && svgLoader.findResource(iconName) != null
                ? svgLoader.loadImage(iconName) : DisabledAwareIcon.create(iconName, IMAGE_RESOLVER);
        // A missing image is only logged to stderr, so callers can still receive null.
        if (result == null) System.err.println("Could not load image: " + iconName);
        return result;
    }

    public static Icon loadIcon(String iconName, int size) {
        return svgLoader.loadSized(iconName, size);
    }

    public static Icon2 loadIcon(String iconName, int width, int height) {
        return svgLoader.loadScaled(iconName, width, height);
    }

    public static Icon2 getSmallIcon(String iconName) {
        return svgLoader.loadSized(iconName, SMALL_SIZE);
    }

    public static Icon2 getLargeIcon(String iconName) {
        return svgLoader.loadSized(iconName, LARGE_SIZE);
    }

    public static SvgIcon loadSvgIcon(String iconName) {
        return svgLoader.loadAsset(iconName);
    }

    /**
     * The holder pairs the 16 and 32 pixel variants of the same icon name.
     */
    public static BeanIconHolder loadBeanIconHolder(String iconName) {
        return new BeanIconHolder(getSmallIcon(iconName), getLargeIcon(iconName));
    }

    /**
     * False while the application runs its tests, so nothing waits for a user.
     */
    public static boolean isInteractive() {
        return !Install4JApplication.isTest();
    }

    public static boolean confirmDiscard() {
        // Both confirmations pass a null parent and return true only for the YES answer.
        return showEnumDialog(null, "Discard changes", "Do you want to discard your changes?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes();
    }

    public static boolean confirmRevert() {
        return showEnumDialog(null, "Revert changes", "Do you want to revert to the original value?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes();
    }
}
