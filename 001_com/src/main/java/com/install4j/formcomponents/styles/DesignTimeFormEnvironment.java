/*
 * Form environment for the preview panel. It reports design time and makes reset, reinitialize and
 * save do nothing, with save always reporting success. Widget styles are looked up in the
 * installer GUI config of the project that belongs to the frame of the panel's applier.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.formcomponents.ComponentTuple;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.runtime.beans.formcomponents.FormEnvironmentImpl;
import com.install4j.runtime.beans.widgets.WidgetStyleCollection;
import com.install4j.runtime.installer.frontend.FormPanel;

import java.util.List;

public class DesignTimeFormEnvironment extends FormEnvironmentImpl {
    public DesignTimeFormEnvironment(DesignFormPanel panel, FormComponent[] formComponents, String[] keys, String[] variableNames, ComponentTuple[] behaviourTuples, List uiBehaviourTuples) {
        // The last argument is always true, because the factory in DesignFormPanel does not pass
        // its own performManagement flag on.
        super(panel, formComponents, keys, variableNames, behaviourTuples, uiBehaviourTuples, true);
    }

    public boolean isDesignTime() {
        return true;
    }

    public void resetFormComponents() {
    }

    public void reinitializeFormComponents() {

    }

    public boolean saveFormComponents() {
        return true;
    }

    public DesignFormPanel getDesignFormPanel() {
        // The cast holds because the constructor only accepts a DesignFormPanel as the panel.
        return (DesignFormPanel) super.getFormPanel();
    }

    public WidgetStyleCollection getWidgetStyleCollectionById(String styleId) {
        // Lookup path is panel, then applier, then main frame, then project, then installer GUI
        // config. An unknown id makes the lookup return null, and null is returned in turn.
        WidgetStyleConfig widgetStyleConfig = getDesignFormPanel().getApplier().getFrame().getProject().getInstallerGuiConfig().findWidgetStyleById(styleId);
        if (widgetStyleConfig != null) {
            return (WidgetStyleCollection) widgetStyleConfig.getOrInstantiateBean();
        }
        return null;
    }

    public FormPanel getFormPanel() {
        return getDesignFormPanel();
    }

}
