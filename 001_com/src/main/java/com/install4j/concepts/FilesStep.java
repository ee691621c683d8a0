/*
 * Shows the top-level "Files" page, which groups four child pages: the distribution tree, view
 * results, file options and components. Each child is added as a factory of the large flag that
 * shares the page's frame, and the page reports its own concept id.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.IconColor;
import com.install4j.ui.MainFrame;
import com.install4j.wizard.concepts.ComponentsStep;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.wizard.concepts.FileOptionsStep;
import com.install4j.wizard.concepts.ViewResultsStep;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class FilesStep extends BasePage {

    public static final String TITLE = "Files";

    /**
     * Returned by getConceptId to identify this page.
     */
    private static final String CONCEPT_ID = "install4j.concepts.files";

    public FilesStep(MainFrame frame) {
        super(frame);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @NotNull
    @Override
    protected String getIconName(boolean large) {
        return large ? "files_large.svg" : "files.svg";
    }

    @NotNull
    @Override
    protected Color getIconColor() {
        return IconColor.FILES;
    }

    @Override
    public String getConceptId() {
        return CONCEPT_ID;
    }

    @Override
    protected void setupScroll() {
        // The base setup comes first; the children are then registered in this order.
        super.setupScroll();
        MainFrame frame = getFrame();
        addChild((large) -> new DistributionTreeStep(frame, large));
        addChild((large) -> new ViewResultsStep(frame, large));
        addChild((large) -> new FileOptionsStep(frame, large));
        addChild((large) -> new ComponentsStep(frame, large));
    }
}
