package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.AbstractBean;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of the beans that group screens, actions, form components or styles.
 */
public abstract class Group extends AbstractBean implements SystemLoaded {
}
