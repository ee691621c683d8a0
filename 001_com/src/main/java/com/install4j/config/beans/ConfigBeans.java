package com.install4j.config.beans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Work on a group of bean configs that were pasted together: pasted configs have new IDs, and
 * references between them (coupled form components, also inside groups) are moved from the
 * original IDs to the new ones.
 */
public final class ConfigBeans {
    private ConfigBeans() {
    }

    public static void processPasted(List<BeanConfig> configs) {
        Map<String, String> idMap = new HashMap<>();
        collectIds(idMap, configs);
        applyIdMappings(idMap, configs);
    }

    private static void collectIds(Map<String, String> idMap, List<BeanConfig> configs) {
        for (BeanConfig config : configs) {
            if (config.getOriginalId() != null) {
                idMap.put(config.getOriginalId(), config.getId());
            }
            if (config instanceof ActionItem) {
                collectIds(idMap, ((ActionItem) config).getBeanConfigs());
            }
        }
    }

    private static void applyIdMappings(Map<String, String> idMap, List<BeanConfig> configs) {
        for (BeanConfig config : configs) {
            if (config instanceof FormComponentConfig) {
                ((FormComponentConfig) config).replaceIds(idMap);
            } else if (config instanceof ActionItem) {
                applyIdMappings(idMap, ((ActionItem) config).getBeanConfigs());
            }
        }
    }
}
