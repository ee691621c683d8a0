/*
 * Adds icon loading and startup look-and-feel setup to the dialog helpers inherited from Dialogs.
 * Images are resolved through one SvgLoader rooted at com/melmedor/svg/, with a fallback to
 * ExeApp's images folder, and the window icon list is built once when the class loads. showSplash
 * updates the splash text and then installs the look and feel.
 */
package com.melmedor;

import com.welneria.internal.gui.DisabledAwareIcon;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.gui.ResourceIcon;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.SvgLoader;
import com.welneria.internal.gui.laf.LookAndFeelManager;
import com.melmedor.config.MelmedorConfig;
import com.install4j.api.launcher.SplashScreen;

import java.awt.Image;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

public class AppUi extends Dialogs {
    /**
     * Declared before IMAGE_RESOLVER and APP_ICON because static fields initialise in textual
     * order, and loading APP_ICON already calls the resolver, which reads this field.
     */
    private static SvgLoader svgLoader = new SvgLoader("com/melmedor/svg/");

    /**
     * Looks up an image in the SVG folder first. If it is not there, it tries images/ relative to
     * ExeApp's package, e.g. com/melmedor/images/melmedor_16.png.
     */
    public static final ResourceIcon.ImageUrlResolver IMAGE_RESOLVER = name -> {
        URL url = svgLoader.findResource(name);
        return url != null ? url : ExeApp.class.getResource("images/" + name);
    };
    public static final Icon APP_ICON = loadIcon("melmedor_16.png");
    /**
     * Holds seven icons with APP_ICON first. Arrays.asList makes the list fixed-size, so nothing
     * can be added to it.
     */
    public static final List<Image> APP_ICONS = Arrays.asList(
            toImage(APP_ICON),
            toImage(loadIcon("melmedor_24@n.png")),
            toImage(loadIcon("melmedor_32@n.png")),
            toImage(loadIcon("melmedor_48@n.png")),
            toImage(loadIcon("melmedor_64@n.png")),
            toImage(loadIcon("melmedor_128@n.png")),
            toImage(loadIcon("melmedor_256@n.png"))
    );

    private AppUi() {
    }

    public static Icon2 loadSvg(String path) {
        return svgLoader.loadSvg(path);
    }

    public static Icon2 loadSvgSized(String path, int size) {
        return svgLoader.loadSized(path, size);
    }

    public static Icon2 loadSvgScaled(String path, int width, int height) {
        return svgLoader.loadScaled(path, width, height);
    }

    public static Icon2 loadSvgWidth(String path, int width) {
        return svgLoader.loadWidth(path, width);
    }

    public static Icon2 loadSvgImage(String path) {
        return svgLoader.loadImage(path);
    }

    public static Icon2 loadSvgIcon(String path) {
        return svgLoader.loadIcon(path);
    }

    public static Icon2 loadSvgBase(String path) {
        return svgLoader.loadBase(path);
    }

    public static SvgIcon loadSvgAsset(String path) {
        return svgLoader.loadAsset(path);
    }

    public static Icon loadIcon(String iconName) {
        Icon result = DisabledAwareIcon.create(iconName, IMAGE_RESOLVER);
        // A missing image is only reported on stderr and null is returned, so callers, including
        // the APP_ICONS entries, receive null for it.
        if (result == null) System.err.println("Could not load image: " + iconName);
        return result;
    }

    public static void showSplash() {
        // If the splash screen cannot be reached, the exception is swallowed so that look-and-feel
        // setup still runs.
        try {
            SplashScreen.writeMessage("Initializing melmedor ...");
        } catch (SplashScreen.ConnectionException e) {
            // ignore
        }
        initLookAndFeel();
    }

    private static void initLookAndFeel() {
        // Setting melmedor.nolaf=true also skips the panel layout and font setup.
        if (Boolean.getBoolean("melmedor.nolaf")) return;
        LookAndFeelManager.install(MelmedorConfig.getInstance(), false);
        PanelStyles.initLayout();
        PanelStyles.initFonts();
    }
}
