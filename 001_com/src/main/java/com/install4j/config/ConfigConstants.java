package com.install4j.config;

import com.install4j.config.variables.ValueContext;

import java.util.List;

/**
 * Constants shared by the IDE's settings and variable dialogs.
 */
public final class ConfigConstants {
    /** The folder of the IDE's own files in the per-user config directory. */
    public static final String CONFIG_DIR_NAME = ProjectConfig.PRODUCT_DIR;
    /** The predefined installer variables offered beside the variables of an application. */
    public static final List<ValueContext> SYSTEM_VARIABLES = ProjectConfig2.INSTALLER_VARIABLES;
    public static final String LOCAL_ENV_HINT = "These are the environment variables of the running IDE. The values "
            + "shown here may differ from those on the machine where the project is built or installed.";

    private ConfigConstants() {
    }
}
