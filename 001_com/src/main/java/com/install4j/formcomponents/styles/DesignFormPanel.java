/*
 * Form panel for the design-time preview. It is built from a list of bean configs and runs its own
 * setup in the constructor. It returns a design-time form environment, and its applier supplies
 * the default widget style, which the environment can also reach through getApplier.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.ComponentTuple;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.config.beans.BeanConfig;
import com.install4j.runtime.beans.formcomponents.FormEnvironmentImpl;
import com.install4j.runtime.installer.config.FormComponentProvider;
import com.install4j.runtime.installer.frontend.FormPanel;

import java.util.List;

public class DesignFormPanel extends FormPanel {
    private FormComponentsApplier applier;

    public DesignFormPanel(List<BeanConfig> configs, FormComponentsApplier applier, Context context, Bean bean) {
        super(configs, context, bean, null, null);
        this.applier = applier;
        // Setup runs here, in this fixed order, after the applier field has been stored, because
        // init, initializeComponents and willActivate may read it.
        init();
        initializeComponents();
        willActivate();
    }

    public FormComponentsApplier getApplier() {
        return applier;
    }

    protected FormEnvironmentImpl createFormEnvironment(FormComponent[] formComponents, String[] keys, String[] variableNames, ComponentTuple[] componentTuples, List uiBehaviours, boolean performManagement) {
        return new DesignTimeFormEnvironment(this, formComponents, keys, variableNames, componentTuples, uiBehaviours);
    }

    /**
     * Returning false leaves initialization to the explicit sequence in the constructor.
     */
    protected boolean isAutoInit() {
        return false;
    }

    /**
     * An exception from any component's initialize is swallowed, so one failing component does not
     * stop the preview from being built. The provider is not used.
     */
    protected void initializeComponent(FormComponent formComponent, FormComponentProvider provider) {
        try {
            formComponent.initialize();
        } catch (Exception ignored) {
        }
    }

    public String getDefaultWidgetStyleId() {
        return applier.getWidgetStyleId();
    }
}
