package com.install4j.propertyeditor;

import com.install4j.api.beaninfo.ScriptParameter;
import com.jidesoft.grid.EditorContext;

import java.util.Arrays;
import java.util.List;

/**
 * Editor context of an action list property: the action classes it accepts (null for all), the
 * keys that select which action properties are shown, the extra script parameters of its actions
 * and whether the elevation of the actions can be configured.
 */
public class ActionListContext extends EditorContext {

    public static final String ACTION_LIST_TYPE = "actionList";

    private final Class<?>[] types;
    private final List<String> names;
    private final List<ScriptParameter> parameters;
    private final boolean multiple;

    public ActionListContext() {
        this(null, new String[0], new ScriptParameter[0], true);
    }

    public ActionListContext(Class<?>[] types, String[] names, ScriptParameter[] parameters, boolean multiple) {
        super(ACTION_LIST_TYPE);
        this.types = types;
        this.names = Arrays.asList(names);
        this.parameters = Arrays.asList(parameters);
        this.multiple = multiple;
    }

    public Class<?>[] getTypes() {
        return types;
    }

    public List<String> getNames() {
        return names;
    }

    public List<ScriptParameter> getParameters() {
        return parameters;
    }

    /**
     * Whether the elevation type of the actions can be configured.
     */
    public boolean isMultiple() {
        return multiple;
    }
}
