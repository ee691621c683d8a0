/*
 * Page base that builds itself in its constructor unless shouldInit is overridden to return false,
 * and that shows no navigation icon.
 */
package com.install4j.concepts;

import com.install4j.ui.MainFrame;

import javax.swing.Icon;

public abstract class AutoInitPage extends PagePanel {

    public AutoInitPage(MainFrame frame, boolean autoBuild) {
        super(frame);
        if (shouldInit()) {
            // autoBuild goes in as noSetup, so true only creates the bindings and leaves the
            // content build to a later buildPage call.
            buildPage(autoBuild);
        }
    }

    protected boolean shouldInit() {
        return true;
    }

    @Override
    public Icon getViewIcon(boolean active) {
        return null;
    }

    @Override
    public boolean isIconPage() {
        return false;
    }

}
