package com.welneria.codeeditor.analysis.eclipse;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The application that EclipseBridge runs in the embedded Eclipse runtime. Its result is the class
 * loader of its bundle, which sees the Eclipse bundles the code editor's analysis links against.
 */
public class CodeEditorApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) {
        context.applicationRunning();
        return getClass().getClassLoader();
    }

    @Override
    public void stop() {
    }
}
