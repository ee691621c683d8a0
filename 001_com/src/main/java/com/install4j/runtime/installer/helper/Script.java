package com.install4j.runtime.installer.helper;

import java.io.Serializable;

/**
 * Base of the classes that the compiler generates from installer scripts. The runtime passes the
 * script parameters in the order of the property's script parameters, starting with the context.
 */
public abstract class Script implements Serializable {

    public Object execute(Object... arguments) throws Exception {
        return evaluate(arguments);
    }

    protected abstract Object evaluate(Object[] arguments) throws Exception;
}
