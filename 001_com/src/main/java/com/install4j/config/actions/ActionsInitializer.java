/*
 * Declares a hook that builds a project's list of action configurations, plus static helpers that
 * find an action bean of an exact class in a nested config tree (or else create a new one) and
 * wrap a message key in an i18n placeholder.
 */
package com.install4j.config.actions;

import com.install4j.api.actions.Action;
import com.install4j.api.beans.Bean;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanConfigContainer;
import com.install4j.runtime.installer.frontend.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public interface ActionsInitializer {
    String ACTIONS_INITIALIZER_NAME = "actionsInitializer";

    @NotNull
    List<BeanConfig> createActionConfigs(ProjectConfig projectConfig, List<BeanConfig> preexistingActionConfigs);

    @NotNull
    static <T extends Action> T findOrCreateAction(@Nullable List<BeanConfig> actionConfigs, Class<T> actionType) {
        T registrationAction = findAction(actionConfigs, actionType);
        if (registrationAction != null) {
            return registrationAction;
        } else {
            try {
                return actionType.getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Nullable
    static <T extends Action> T findAction(@Nullable List<BeanConfig> actionConfigs, Class<T> actionType) {
        // A null list means nothing to search, so the result is null rather than an exception.
        if (actionConfigs == null) {
            return null;
        }
        for (BeanConfig actionConfig : actionConfigs) {
            Bean bean = actionConfig.getOrInstantiateBean();
            // The class must match exactly, so a subclass of actionType is not a match;
            // getOrInstantiateBean may create the bean during the search.
            if (actionType == bean.getClass()) {
                return actionType.cast(bean);
            }
            // The search is depth-first: a container's children are searched before the next
            // sibling, so the first match in that order wins.
            if (actionConfig instanceof BeanConfigContainer) {
                T registrationAction = findAction(((BeanConfigContainer) actionConfig).getBeanConfigs(), actionType);
                if (registrationAction != null) {
                    return registrationAction;
                }
            }
        }
        return null;
    }

    static String getI18nMessage(@NotNull @PropertyKey(resourceBundle = "com.install4j.runtime.messages.messages") String key) {
        // Wraps the key, as returned by Messages.keyWithoutLeadingDot, between "${i18n:" and "}".
        return "${i18n:" + Messages.keyWithoutLeadingDot(key) + "}";
    }
}
