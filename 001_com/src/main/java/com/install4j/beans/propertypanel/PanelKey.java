package com.install4j.beans.propertypanel;

import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;

/**
 * Cache key of the bean selection dialogs: one dialog per bean mode and config type.
 */
record PanelKey(BeanMode mode, ConfigType type) {
}
