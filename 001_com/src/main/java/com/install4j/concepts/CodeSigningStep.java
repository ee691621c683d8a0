/*
 * Shows the top-level "Code Signing" page, which holds no settings of its own and only registers
 * child pages: Windows code signing first, then macOS signing. Each child is added as a factory
 * that receives the large flag and is built with the shared frame.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.IconColor;
import com.install4j.ui.MainFrame;
import com.install4j.codesigning.steps.MacosSigningStep;
import com.install4j.codesigning.steps.WindowsCodeSigningStep;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class CodeSigningStep extends BasePage {

    public static final String TITLE = "Code Signing";

    public CodeSigningStep(MainFrame mainFrame) {
        super(mainFrame);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @NotNull
    @Override
    protected Color getIconColor() {
        return IconColor.CODE_SIGNING;
    }

    @NotNull
    @Override
    protected String getIconName(boolean large) {
        return large ? "code_signing_large.svg" : "code_signing.svg";
    }

    @Override
    protected void setupScroll() {
        // The base setup runs before the children are added, and they are registered in the listed
        // order.
        super.setupScroll();
        MainFrame frame = getFrame();
        addChild((large) -> new WindowsCodeSigningStep(frame, large));
        addChild((large) -> new MacosSigningStep(frame, large));
    }
}
