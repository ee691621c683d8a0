/*
 * Customizer panel that lets a selectable form component couple other form components and layout
 * groups to its selection state. setupControls, run from setParentWindow, builds the selection
 * model, check tree and inverse coupling box. setObject then fills the model from the component's
 * form tree and stored ids and binds the check box to the component's inverse coupling property.
 * save writes the model's selected ids back and fires a change event only when they differ, and
 * the project report lists the names that stored ids resolve to together with the inverse flag.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.api.beaninfo.CustomizerPlacement;
import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ProjectReportProperty;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.formcomponents.AbstractFormComponent;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.formcomponents.LayoutGroup;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.customizers.AbstractCustomizer;
import com.install4j.runtime.beans.formcomponents.CoupledComponentsHolder;
import com.install4j.ui.HtmlReport;
import com.install4j.undo.ConfigRegistryAdapter;
import com.melmedor.undo.UndoableCheckBox;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.ModificationListener;
import net.miginfocom.swing.MigLayout;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * C must be both a form component and a holder of coupled ids, so one typed field gives access to
 * getFormEnvironment and to the id and inverse coupling accessors.
 */
public abstract class CoupledComponentsCustomizer<C extends AbstractFormComponent & CoupledComponentsHolder> extends AbstractCustomizer implements ModificationListener {

    private static final String PROPERTY_COUPLED_COMPONENT_IDS = "coupledComponentIds";
    private static final String PROPERTY_INVERSE_COUPLING = "inverseCoupling";

    private ElementEditorPanel beansView;
    private C formComponent;
    private CheckBoxTree checkTree;
    private BaseScrollPane scpCheckTree;
    private CoupledComponentsSelectionModel selectionModel;
    private UndoableCheckBox chkInverseCoupling;

    /**
     * Static helper for bean infos of couplable components: adds selection script properties with
     * a boolean "selected" parameter, registers the two property descriptors with empty texts, and
     * places the customizer after the property list.
     */
    public static void addCustomizerProperties(Install4JBeanInfo beanInfo, String propertySection) {
        BeanInfoUtil.addSelectionScriptProperties(beanInfo, propertySection, new ScriptParameter("selected", Boolean.TYPE));

        beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_COUPLED_COMPONENT_IDS, beanInfo.getBeanClass(), "", ""));
        beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_INVERSE_COUPLING, beanInfo.getBeanClass(), "", ""));

        beanInfo.setCustomizerPlacement(CustomizerPlacement.AFTER_PROPERTIES);
    }

    public CoupledComponentsCustomizer(ElementEditorPanel beansView) {
        this.beansView = beansView;
    }

    public ElementEditorPanel getView() {
        return beansView;
    }

    protected abstract String getFormComponentName();

    public void modified() {
    }

    public C getFormComponent() {
        return formComponent;
    }

    protected void save() {
        FormEnvironment formEnvironment = formComponent.getFormEnvironment();
        // Without a form environment nothing is written, so the stored ids stay unchanged.
        if (formEnvironment == null) {
            return;
        }
        List<String> ids = selectionModel.getSelectedIds();
        // Compared with List.equals, so the same ids in a different order count as a change;
        // PropertyChangeSupport still fires an event whose old and new values are both null.
        if (!ids.equals(formComponent.getCoupledComponentIds())) {
            getPropertyChangeSupport().firePropertyChange("ids", null, null);
        }
        // Ids are written after listeners are notified, so a listener reading the component during
        // the event still sees the old list.
        formComponent.setCoupledComponentIds(ids);
    }

    public void setObject(Object targetObject) {
        formComponent = castFormComponent(targetObject);
        // The target must have a form environment here, since its component tree is read from it
        // directly.
        FormEnvironment formEnvironment = formComponent.getFormEnvironment();
        List<FormComponent> formComponentTree = formEnvironment.getFormComponentTree();
        List<String> selectedIds = getSelectedIds();
        // selectionModel exists only after setupControls, so setObject must follow
        // setParentWindow.
        selectionModel.read(formComponentTree, selectedIds);

        chkInverseCoupling.bind(formComponent::isInverseCoupling, formComponent::setInverseCoupling);
    }

    private List<String> getSelectedIds() {
        return formComponent.getCoupledComponentIds();
    }

    public boolean isComponentExcluded(FormComponent c) {
        // Excludes only the edited component itself, compared by identity; subclasses can widen
        // this.
        return c == formComponent;
    }

    private C castFormComponent(Object targetObject) {
        return (C) targetObject;
    }

    protected void setupControls() {
        super.setupControls();

        selectionModel = new CoupledComponentsSelectionModel(this);
        checkTree = new CheckBoxTree(selectionModel);
        selectionModel.setTree(checkTree);
        checkTree.setShowsRootHandles(true);
        checkTree.setRootVisible(false);
        scpCheckTree = new BaseScrollPane(checkTree);
        // The supplier builds a fresh registry adapter from the view's current model each time it
        // is called.
        chkInverseCoupling = new UndoableCheckBox("Inverse coupling",
                () -> new ConfigRegistryAdapter(beansView.getModel()), beansView.getWindow());
    }

    public CheckBoxTree getCheckTree() {
        return checkTree;
    }

    protected void setupComponent() {
        super.setupComponent();
        addTab("Coupled Form Components", createPanel());
    }

    private JPanel createPanel() {
        JPanel pnlMain = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        pnlMain.add(new MultiLineLabel("You can couple other form components with the selection state of this " + getFormComponentName() + ". If the " + getFormComponentName() + " is selected, those components will be enabled, otherwise they will be disabled. No checks are done for disabled components and they are ignored by console installers."), "growx");
        pnlMain.add(new JLabel("Coupled form components:"), "newline para");
        pnlMain.add(scpCheckTree, "grow, push");
        ComponentUtils.addWithDescription(chkInverseCoupling, pnlMain, "If selected, the coupling of other form components will be inverted with respect to the selection state of the " + getFormComponentName() + ".");
        return pnlMain;
    }

    public ProjectReportProperty[] getProjectReportProperties() {
        ProjectReportProperty coupledComponentsProp = new ProjectReportProperty("Coupled components", getCoupledComponentsHTML());
        ProjectReportProperty inverseCouplingProp = new ProjectReportProperty("Inverse coupling", chkInverseCoupling.isSelected() ? HtmlReport.checkBoxHtml(true) : null);
        // When no coupled component resolves, the inverse row is blanked too, so the report shows
        // inversion only alongside a coupled component list.
        if (coupledComponentsProp.getReportValue() == null) {
            inverseCouplingProp.setReportValue(null);
        }
        return new ProjectReportProperty[]{coupledComponentsProp, inverseCouplingProp};
    }

    /**
     * Resolves each stored id first as a form component, then as a layout group, and lists the
     * escaped design-time names; ids matching neither are skipped, and null is returned when the
     * list is empty or none resolve. For ids [a, b] where only b is a group, the result is a list
     * with one item holding b's name.
     */
    private String getCoupledComponentsHTML() {
        List<String> selectedIds = getSelectedIds();
        if (selectedIds.isEmpty()) {
            return null;
        }
        boolean found = false;
        FormEnvironment formEnvironment = formComponent.getFormEnvironment();
        final StringBuilder builder = new StringBuilder();
        builder.append("<ul>");
        for (String id : selectedIds) {
            String name = null;
            // This local shadows the formComponent field, so the field itself is not touched
            // inside the loop.
            FormComponent formComponent = formEnvironment.getFormComponentById(id);
            if (formComponent != null) {
                name = formEnvironment.getDesignTimeName(formComponent);
            } else {
                LayoutGroup layoutGroup = formEnvironment.getLayoutGroupById(id);
                if (layoutGroup != null) {
                    name = formEnvironment.getDesignTimeName(layoutGroup);
                }
            }
            if (name != null) {
                found = true;
                builder.append("<li>").append(StringEscaper.escapeHtml(name)).append("</li>");
            }
        }
        builder.append("</ul>");
        if (!found) {
            return null;
        }
        return builder.toString();
    }
}
