/*
 * Defines the "General Settings" top-level page, whose children are added in setupScroll as
 * factories that take the large flag and share the main frame. The static localize helper builds a
 * label that joins this page's title with a given name through joinArrow, so other code can refer
 * to a child page under this title. The page chooses a large or small icon by the flag and a fixed
 * icon color.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.IconColor;
import com.install4j.ui.MainFrame;
import com.install4j.searchsequence.ApplicationInfoStep;
import com.install4j.searchsequence.CompilerVariablesStep;
import com.install4j.searchsequence.LanguagesStep;
import com.install4j.searchsequence.MediaFilesStep;
import com.install4j.searchsequence.MergedProjectsStep;
import com.install4j.searchsequence.ProjectOptionsStep;
import com.install4j.searchsequence.SearchSequenceStep;
import com.install4j.jdk.selection.JreBundlesStep;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Top-level page grouping the application info, JRE bundles, search sequence, languages, media files, compiler
 * variables, merged projects and project options pages.
 */
public class GeneralSettingsStep extends BasePage {

    public static final String TITLE = "General Settings";

    /**
     * Static, so callers can build the joined label without an instance; the title always comes
     * first and the name second.
     */
    @NotNull
    public static String localize(@NotNull String name) {
        return joinArrow(TITLE, name);
    }

    public GeneralSettingsStep(MainFrame mainFrame) {
        super(mainFrame);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @NotNull
    @Override
    protected String getIconName(boolean large) {
        return large ? "general_large.svg" : "general.svg";
    }

    @NotNull
    @Override
    protected Color getIconColor() {
        return IconColor.GENERAL;
    }

    @Override
    protected void setupScroll() {
        // The base setup runs before any child is registered; the children keep the order of these
        // calls.
        super.setupScroll();
        MainFrame frame = getFrame();
        addChild((large) -> new ApplicationInfoStep(frame, large));
        addChild((large) -> new JreBundlesStep(frame, large));
        addChild((large) -> new SearchSequenceStep(frame, large));
        addChild((large) -> new LanguagesStep(frame, large));
        addChild((large) -> new MediaFilesStep(frame, large));
        addChild((large) -> new CompilerVariablesStep(frame, large));
        addChild((large) -> new MergedProjectsStep(frame, large));
        addChild((large) -> new ProjectOptionsStep(frame, large));
    }
}
