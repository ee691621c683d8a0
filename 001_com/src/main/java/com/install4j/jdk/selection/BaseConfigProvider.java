package com.install4j.jdk.selection;

import com.melmedor.config.ConfigProvider;
import com.install4j.jdk.JdkSelector;

/**
 * What the module list of a JRE bundle needs: the config that module paths are resolved against
 * and, where the page chooses one, the JDK whose modules are offered.
 */
public interface BaseConfigProvider extends ConfigProvider {

    /**
     * The JDK chosen on the page; null where the page has no JDK choice of its own.
     */
    default JdkSelector getJdkSourceConfig() {
        return null;
    }
}
