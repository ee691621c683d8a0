/*
 * Builds the screens of a default uninstaller: one uninstallation screen whose only action is an
 * UninstallFilesAction, with no startup actions.
 */
package com.install4j.config.beans.behaviors;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.actions.source.ConfigurationSource;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.runtime.beans.actions.UninstallFilesAction;
import com.install4j.runtime.beans.screens.UninstallationScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * The default uninstaller of a new project: an uninstallation screen that removes the files.
 */
public class UninstallBehavior implements ConfigurationSource {
    @Override
    public List<BeanConfig> createScreens(TransformableConfig root) {
        // The screen and its action are created with the same root, so both belong to the project
        // that asked for them.
        BeanScreenConfig screen = new BeanScreenConfig(root, new UninstallationScreen());
        List<BeanConfig> actions = new ArrayList<>();
        actions.add(new ActionConfig(root, new UninstallFilesAction()));
        screen.setActions(actions);
        List<BeanConfig> screens = new ArrayList<>();
        screens.add(screen);
        return screens;
    }

    @Override
    public List<BeanConfig> createStartupActions(TransformableConfig root) {
        // Returns a fresh empty list each time, so adding to it affects no other caller.
        return new ArrayList<>();
    }
}
