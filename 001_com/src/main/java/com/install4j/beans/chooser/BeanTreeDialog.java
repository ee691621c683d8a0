/*
 * Abstract dialog for picking a bean class from a categorized tree, with an "Insert after
 * selection" option. The constructor stores the config type, mode and optional class filter,
 * computes the title from them and only then initializes the dialog, whose model is built from
 * those fields. Subclasses supply the root label and the source of fallback icons.
 */
package com.install4j.beans.chooser;

import com.welneria.internal.gui.registry.RegistryDialog;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.welneria.internal.gui.registry.ValueNode;
import com.welneria.internal.util.ObjectCopier;
import com.welneria.internal.util.StringUtils;
import com.install4j.api.beans.Bean;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.ElementEditorPanel;

import java.beans.BeanDescriptor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;

public abstract class BeanTreeDialog extends RegistryDialog<Bean> implements ShowIdsOption {
  private ConfigType config;
  private BeanMode action;
  private Class[] beanClasses;
  private String titleText;
  private JCheckBox insertAfterBox;
  private String label;

  protected BeanTreeDialog(ElementEditorPanel editorPanel, ConfigType config, BeanMode action, Class[] beanClasses, String label) {
    super(editorPanel.getOwnerWindow());
    this.label = label;
    // Runs after label is set because initDialog builds the model, and createModel reads label
    // together with config, action and beanClasses.
    setOptions(config, action, beanClasses);
  }

  private void setOptions(ConfigType config, BeanMode action, Class[] beanClasses) {
    this.config = config;
    this.action = action;
    this.beanClasses = beanClasses;
    // The title depends on config and action, so both are assigned before this call.
    titleText = getSelectedItem();
    initDialog();
  }

  public Class[] collectSelectedNodes() {
    return beanClasses;
  }

  @Override
  protected boolean useCompactDetail() {
    return true;
  }

  @Override
  protected String formatDetail(String detail) {
    if (!detail.startsWith("<html>")) {
      detail = "<html>" + detail;
    }
    return detail;
  }

  protected abstract String getSelectedLabel();

  protected abstract ConfigItemRenderer collectSelectedValues();

  /**
   * The mode picks the wording: null gives the generic form, INSTALL and CUSTOM share the
   * installation form, UNINSTALL gets the uninstallation form, and any other mode fails with an
   * AssertionError.
   */
  protected String getSelectedItem() {
    if (this.action == null) {
      return "Select a " + StringUtils.decapitalize(config.getLabel(false));
    }
    final String titleText;
    switch (this.action) {
      case INSTALL, CUSTOM -> titleText = "Select an Installation " + StringUtils.decapitalize(config.getLabel(false));
      case UNINSTALL -> titleText = "Select an Uninstallation " + StringUtils.decapitalize(config.getLabel(false));
      default -> throw new AssertionError(action);
    }
    return titleText;
  }

  public boolean getSelectedNode() {
    // Valid only after setupControls has created the check box.
    return insertAfterBox.isSelected();
  }

  @Override
  protected String getTitleText() {
    return titleText;
  }

  @Override
  public boolean isShowIds() {
    return false;
  }

  @Override
  protected RegistryTreeModel createModel() {
    // An explicit label overrides the category derived from the config type and mode.
    final String configItem = label != null ? label : config.getLabelFor(action);
    // Without classes of its own the dialog lists the beans of its mode, e.g. no uninstall actions in an installer.
    return new BeanTreeBuilder(getSelectedLabel(), configItem, beanClasses != null ? beanClasses : new Class[]{config.getBeanClass(action)});
  }

  @Override
  protected void onValueSelected(ValueNode<Bean> node) {
    super.onValueSelected(node);
    // With no bean selected the box stays usable; for a bean it is enabled only when its
    // descriptor has no sortKey attribute.
    if (node == null) {
      insertAfterBox.setEnabled(true);
    } else {
      BeanDescriptor beanDescriptor = ((BeanNode) node).getBeanInfo().getBeanDescriptor();
      insertAfterBox.setEnabled(ObjectCopier.getAttribute(beanDescriptor, "sortKey", null, Object.class) == null);
    }
  }

  @Override
  protected void setupControls() {
    super.setupControls();
    insertAfterBox = new JCheckBox("Insert after selection");
  }

  @Override
  protected void customizePanel(JPanel panel) {
    super.customizePanel(panel);
    panel.add(insertAfterBox);
  }

  @Override
  protected CellRenderer createRenderer() {
    return new BeanIconRenderer();
  }

  private class BeanIconRenderer extends CellRenderer {

    private ConfigItemRenderer iconSource;

    public BeanIconRenderer() {
      // The icon source is fetched once, when the renderer is created.
      iconSource = collectSelectedValues();
    }

    @Override
    protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (value instanceof BeanNode) {
        BeanNode node = (BeanNode) value;
        // The descriptor's 16x16 icon attribute wins when present; otherwise the small icon the
        // source gives for no particular bean is used, and that fallback is computed on every
        // call.
        Icon icon16 = ObjectCopier.getAttribute(node.getBeanInfo().getBeanDescriptor(), "icon16x16", iconSource.iconFor((Object) null, (BeanConfig) null).small(), Icon.class);
        setIcon(icon16);
      }
      super.customizeStyledLabel(tree, value, selected, expanded, leaf, row, hasFocus);
    }
  }
}
