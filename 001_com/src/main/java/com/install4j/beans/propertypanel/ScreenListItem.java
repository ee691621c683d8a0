package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.StyledLabelUtil;
import com.install4j.config.ConfigItem;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.advanced.MergedProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A choice of a style for a style property: a style of this project, or a style of a merged
 * project whose id is prefixed with the merged project's id ("prefix:styleId").
 */
public class ScreenListItem implements ConfigItem, StyledLabelUtil.StyledLabelSource {

    private final String id;
    private final String name;
    private final String styledLabel;

    private ScreenListItem(String id, String name, String styledLabel) {
        this.id = id;
        this.name = name;
        this.styledLabel = styledLabel;
    }

    /**
     * The styles that the function returns for this project and for each enabled merged project.
     * A merged project that cannot be read is left out.
     */
    public static List<ScreenListItem> createItems(BeanPanel<?> panel, Function<ProjectConfig, List<? extends BeanConfig>> styles) {
        ProjectConfig project = panel.getProjectConfig();
        List<ScreenListItem> items = new ArrayList<>();
        for (BeanConfig style : styles.apply(project)) {
            items.add(new ScreenListItem(style.getId(), style.getTitle(), StyledLabelUtil.escape(style.getTitle())));
        }
        for (MergedProject mergedProject : project.getApplicationSettings().getMergedProjects().getMergedProjects()) {
            if (mergedProject.isEnabled()) {
                try {
                    String projectLabel = " {[" + StyledLabelUtil.escape(mergedProject.getConfiguredName(false)) + "]:f:(128,128,128)}";
                    for (BeanConfig style : styles.apply(project.getProjectFor(mergedProject))) {
                        items.add(new ScreenListItem(mergedProject.getId() + ":" + style.getId(), style.getTitle(),
                                StyledLabelUtil.escape(style.getTitle()) + projectLabel));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getConfiguredName(boolean resolve) {
        return name;
    }

    @Override
    public String getStyledLabel() {
        return styledLabel;
    }
}
