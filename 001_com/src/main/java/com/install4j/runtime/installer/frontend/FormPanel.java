/*
 * Builds a Swing form from a list of providers. init keeps the providers that supply a form
 * component and lays out one GridBagLayout row per component. It then creates a form environment
 * and hands it to every component. initializeComponents afterwards calls initialize on each kept
 * component in the same order. The constructor runs both steps unless isAutoInit returns false; a
 * subclass that does so must call them itself, init first.
 */
package com.install4j.runtime.installer.frontend;

import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.ComponentTuple;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.beans.formcomponents.FormEnvironmentImpl;
import com.install4j.runtime.installer.config.FormComponentProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The panel of a form: one row per form component, the leading component in the left column and
 * the center component in the right column. Entries of the provider list that are not form
 * component providers are skipped.
 */
public class FormPanel extends JPanel {
    private final List<?> providers;
    private final Context context;
    private final Bean bean;
    private final String widgetStyleId;
    /**
     * Filled by init and read by initializeComponents; it stays empty until init runs, so calling
     * initializeComponents first does nothing.
     */
    private final List<FormComponentProvider> usedProviders = new ArrayList<>();
    private FormEnvironmentImpl formEnvironment;

    public FormPanel(List<?> providers, Context context, Bean bean, String widgetStyleId, Object owner) {
        super(new GridBagLayout());
        this.providers = providers;
        this.context = context;
        this.bean = bean;
        this.widgetStyleId = widgetStyleId;
        // An override of isAutoInit runs inside this constructor before the subclass's own fields
        // are initialized, so it must not depend on them.
        if (isAutoInit()) {
            init();
            initializeComponents();
        }
    }

    protected boolean isAutoInit() {
        return true;
    }

    public Bean getBean() {
        return bean;
    }

    public String getDefaultWidgetStyleId() {
        return widgetStyleId;
    }

    public FormEnvironmentImpl getFormEnvironment() {
        return formEnvironment;
    }

    protected void init() {
        List<FormComponent> formComponents = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (Object provider : providers) {
            // getFormComponent is called again here and in initializeComponents, so these steps
            // rely on the provider returning the same instance each time. A provider returning
            // null is dropped entirely and gets no row.
            if (provider instanceof FormComponentProvider formComponentProvider && formComponentProvider.getFormComponent() != null) {
                usedProviders.add(formComponentProvider);
                formComponents.add(formComponentProvider.getFormComponent());
                keys.add(formComponentProvider.getId());
            }
        }
        // Row indexes count only the kept components, so providers [A, non-provider, B] put A in
        // row 0 and B in row 1, with no gap.
        ComponentTuple[] componentTuples = new ComponentTuple[formComponents.size()];
        for (int i = 0; i < formComponents.size(); i++) {
            FormComponent formComponent = formComponents.get(i);
            // The context is set before addRow asks the component to create its left and center
            // components.
            formComponent.setContext(context);
            componentTuples[i] = addRow(formComponent, i);
        }
        formEnvironment = createFormEnvironment(formComponents.toArray(new FormComponent[0]), keys.toArray(new String[0]), new String[0],
                componentTuples, Collections.emptyList(), true);
        // The environment can exist only after all rows are built, so the components receive it in
        // a second pass.
        for (FormComponent formComponent : formComponents) {
            formComponent.setFormEnvironment(formEnvironment);
        }
    }

    private ComponentTuple addRow(FormComponent formComponent, int row) {
        JComponent leftComponent = formComponent.createLeftComponent();
        JComponent centerComponent = formComponent.createCenterComponent();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = row;
        constraints.insets = new Insets(3, 0, 3, 6);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        if (leftComponent != null) {
            constraints.gridx = 0;
            add(leftComponent, constraints);
        }
        if (centerComponent != null) {
            // Without a left component, the center component starts in column 0 and spans both
            // columns, taking the full row width.
            constraints.gridx = leftComponent == null ? 0 : 1;
            constraints.gridwidth = leftComponent == null ? 2 : 1;
            constraints.weightx = 1;
            constraints.weighty = formComponent.isFillCenterVertical() ? 1 : 0;
            // The two fill flags combine into one mode: both set gives BOTH, only horizontal gives
            // HORIZONTAL, only vertical gives VERTICAL, and neither gives NONE.
            constraints.fill = formComponent.isFillCenterHorizontal() ? (formComponent.isFillCenterVertical() ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL)
                    : (formComponent.isFillCenterVertical() ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE);
            add(centerComponent, constraints);
        }
        return new ComponentTuple() {
            @Override
            public JComponent getLeftComponent() {
                return leftComponent;
            }

            @Override
            public JComponent getCenterComponent() {
                return centerComponent;
            }
        };
    }

    protected FormEnvironmentImpl createFormEnvironment(FormComponent[] formComponents, String[] keys, String[] variableNames, ComponentTuple[] componentTuples,
                                                        List uiBehaviours, boolean performManagement) {
        return new FormEnvironmentImpl(this, formComponents, keys, variableNames, componentTuples, uiBehaviours, performManagement);
    }

    protected void initializeComponents() {
        for (FormComponentProvider provider : usedProviders) {
            initializeComponent(provider.getFormComponent(), provider);
        }
    }

    protected void initializeComponent(FormComponent formComponent, FormComponentProvider provider) {
        formComponent.initialize();
    }

    /**
     * Lays the panel out again before it is shown.
     */
    public void willActivate() {
        revalidate();
        repaint();
    }

    /**
     * Gives the focus to the first focusable component once the panel is shown.
     */
    public void activated() {
        for (int i = 0; i < getComponentCount(); i++) {
            // Walks the panel's direct children in the order they were added, row by row with left
            // before center, and stops at the first one that is focusable and enabled. Components
            // nested inside them are not searched.
            if (getComponent(i).isFocusable() && getComponent(i).isEnabled()) {
                getComponent(i).requestFocusInWindow();
                return;
            }
        }
    }
}
