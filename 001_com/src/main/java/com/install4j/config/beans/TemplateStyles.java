package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the screen and widget styles of the application templates into a project. The copies
 * get new IDs from the project; each copy remembers the template ID as its original ID, so the
 * template's default style can be found among the copies.
 */
public final class TemplateStyles {
    private TemplateStyles() {
    }

    public static List<BeanConfig> copyStyles(List<BeanConfig> styles, TransformableConfig root) {
        List<BeanConfig> copies = new ArrayList<>();
        for (BeanConfig style : styles) {
            BeanConfig copy = style.copy();
            assignNewIds(copy, root);
            copies.add(copy);
        }
        return copies;
    }

    private static void assignNewIds(BeanConfig config, TransformableConfig root) {
        config.setRoot(root, false);
        config.setId(String.valueOf(root.nextSequence()));
        if (config instanceof ActionItem) {
            for (BeanConfig member : ((ActionItem<?>) config).getBeanConfigs()) {
                assignNewIds(member, root);
            }
        }
    }

    /**
     * The ID of the copy made from the template style with this ID, or null if there is none.
     */
    public static String findMatchingId(String templateId, List<BeanConfig> copies) {
        for (BeanConfig copy : copies) {
            if (templateId.equals(copy.getOriginalId())) {
                return copy.getId();
            }
            if (copy instanceof ActionItem) {
                String id = findMatchingId(templateId, ((ActionItem<?>) copy).getBeanConfigs());
                if (id != null) {
                    return id;
                }
            }
        }
        return null;
    }
}
