/*
 * Holds the settings of one wizard screen: back button type, finish flag, how the wizard index
 * changes, validation and activation scripts, and the screen's own action and form component
 * lists. When bean info loads, defaults come from the bean descriptor, and optional initializers
 * named there build the form components and actions. readElement then loads the XML. When the
 * components element sets reinitialize, the initializers run again on the lists that were read.
 * Path relativizing, bean release, setRoot and findMatch each cover the screen itself, its actions
 * and its form components.
 */
package com.install4j.config.beans;

import com.welneria.internal.util.BeanDescriptorUtil;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.screens.Screen;
import com.install4j.config.actions.ActionsInitializer;
import com.install4j.config.actions.FormComponentsInitializer;
import com.install4j.runtime.beans.screens.BackButtonType;
import com.install4j.runtime.beans.screens.EmptyFormScreen;
import com.install4j.runtime.beans.screens.FormScreen;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class BeanScreenConfig extends StyleContainerConfig<Screen> implements ComponentHolder {

  /**
   * Public keys and labels under which addProperties offers the three scripts to the property
   * collector.
   */
  public static final String PRE_ACTIVATE_KEY = "__install4j$preActivate";
  public static final String PRE_ACTIVATE_LABEL = "Pre-activation script";
  public static final String POST_ACTIVATE_KEY = "__install4j$postActivate";
  public static final String POST_ACTIVATE_LABEL = "Post-activation script";
  public static final String VALIDATION_KEY = "__install4j$validation";
  public static final String VALIDATION_LABEL = "Validation expression";

  public static final String SCREEN_TAG = "screen";

  /**
   * Private names of the XML attributes and child elements, also passed to recordChange by the
   * setters.
   */
  private static final String BACK_BUTTON_KEY = "backButton";
  private static final String FINISH_SCREEN_KEY = "finishScreen";
  private static final String WIZARD_INDEX_CHANGE_TYPE_KEY = "wizardIndexChangeType";
  private static final String WIZARD_INDEX_KEY_NAME = "wizardIndexKey";
  private static final String PRE_ACTIVATION_KEY = "preActivation";
  private static final String POST_ACTIVATION_KEY = "postActivation";
  private static final String VALIDATION_KEY_NAME = "validation";
  private static final String ACTIONS_KEY = "actions";
  private static final String REINITIALIZE_KEY = "reinitialize";

  public static final boolean DEFAULT_FINISH_SCREEN = false;
  public static final String DEFAULT_TEXT = "";
  public static final String DEFAULT_SCRIPT = "";
  public static final BackButtonType DEFAULT_BACK_BUTTON_TYPE = BackButtonType.SAFE;
  public static final String DEFAULT_WIZARD_INDEX_KEY = "";
  public static final WizardIndexChangeType DEFAULT_WIZARD_INDEX_CHANGE_TYPE = WizardIndexChangeType.UNCHANGED;
  public static final String DEFAULT_VALIDATION = "";

  private BackButtonType backButton = DEFAULT_BACK_BUTTON_TYPE;
  private boolean finishScreen;
  private WizardIndexChangeType wizardIndexChangeType = DEFAULT_WIZARD_INDEX_CHANGE_TYPE;
  private String wizardIndexKey = DEFAULT_WIZARD_INDEX_KEY;
  /**
   * Built in each constructor right after the superclass constructor, so it is not null once
   * construction ends.
   */
  private WizardIndexConfig wizardIndex;
  private String validation = DEFAULT_VALIDATION;

  private List<BeanConfig> formComponentConfigs;
  private List<BeanConfig> actions;
  private String preActivation;
  private String postActivation;

  public BeanScreenConfig(TransformableConfig configContext, Screen screen) {
    super(configContext, screen, SCREEN_TAG);
    initWizardIndex();
  }

  public BeanScreenConfig(TransformableConfig configContext) {
    super(configContext, SCREEN_TAG);
    initWizardIndex();
  }

  private void initWizardIndex() {
    // The wizard index config is tied to the project config that this screen config reaches.
    this.wizardIndex = new WizardIndexConfig(getProjectConfig());
  }

  public BackButtonType getBackButtonType() {
    return backButton;
  }

  public void setBackButtonType(BackButtonType backButton) {
    recordChange(BACK_BUTTON_KEY, this.backButton, backButton);
    this.backButton = backButton;
  }

  public boolean isFinishScreen() {
    return finishScreen;
  }

  public void setFinishScreen(boolean finishScreen) {
    recordChange(FINISH_SCREEN_KEY, this.finishScreen, finishScreen);
    this.finishScreen = finishScreen;
  }

  public WizardIndexChangeType getWizardIndexChangeType() {
    return wizardIndexChangeType;
  }

  public void setWizardIndexChangeType(WizardIndexChangeType wizardIndexChangeType) {
    recordChange(WIZARD_INDEX_CHANGE_TYPE_KEY, this.wizardIndexChangeType, wizardIndexChangeType);
    this.wizardIndexChangeType = wizardIndexChangeType;
  }

  public String getWizardIndexKey() {
    return wizardIndexKey;
  }

  public void setWizardIndexKey(String wizardIndexKey) {
    recordChange(WIZARD_INDEX_KEY_NAME, this.wizardIndexKey, wizardIndexKey);
    this.wizardIndexKey = wizardIndexKey;
  }

  public WizardIndexConfig getWizardIndexConfig() {
    return wizardIndex;
  }

  public String getPreActivationScript(boolean resolve) {
    return resolvePath(preActivation, resolve);
  }

  public void setPreActivationScript(String preActivation) {
    recordChange(PRE_ACTIVATION_KEY, this.preActivation, preActivation);
    this.preActivation = preActivation;
  }

  public String getPostActivationScript(boolean resolve) {
    return resolvePath(postActivation, resolve);
  }

  public void setPostActivationScript(String postActivation) {
    recordChange(POST_ACTIVATION_KEY, this.postActivation, postActivation);
    this.postActivation = postActivation;
  }

  public String getValidationScript(boolean resolve) {
    return resolvePath(validation, resolve);
  }

  public void setValidationScript(String validation) {
    recordChange(VALIDATION_KEY_NAME, this.validation, validation);
    this.validation = validation;
  }

  public List<BeanConfig> getActions() {
    // The list is created on first access, so this getter never returns null. setActions may
    // replace it with any list.
    if (actions == null) {
      actions = new ArrayList<>();
    }
    return actions;
  }

  public void setActions(List<BeanConfig> actions) {
    this.actions = actions;
  }

  @Override
  public List<BeanConfig> getFormComponentConfigs() {
    if (formComponentConfigs == null) {
      formComponentConfigs = new ArrayList<>();
    }
    return formComponentConfigs;
  }

  @Override
  public void setFormComponentConfigs(List<BeanConfig> formComponentConfigs) {
    this.formComponentConfigs = formComponentConfigs;
  }

  protected Screen toScreen(Object bean) {
    return (Screen) bean;
  }

  @Override
  public ConfigType getDescriptor() {
    return ConfigType.SCREEN;
  }

  @Override
  public ConfigType getDefaultDescriptor() {
    return ConfigType.ACTION;
  }

  @Override
  public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
    boolean changed = false;
    // Results are OR-ed, so the method reports true if any action, component, wizard background
    // image or inherited path changed.
    for (BeanConfig actionConfig : actions) {
      changed |= actionConfig.makeAllPathsRelative(oldRoot, newRoot);
    }
    changed |= ComponentHolder.super.makeAllPathsRelative(oldRoot, newRoot);
    changed |= wizardIndex.makeBackgroundImageRelative(oldRoot, newRoot);
    // The super call sits on the left of ||, so it runs whatever the earlier results were.
    return super.makeAllPathsRelative(oldRoot, newRoot) || changed;
  }

  @Override
  public boolean releaseBeanInstance(boolean force) {
    boolean removed = false;
    // Actions and form components drop their bean instances before the screen's own instance is
    // released. The result is true if any was removed.
    for (BeanConfig actionConfig : actions) {
      removed |= actionConfig.releaseBeanInstance(force);
    }
    removed |= ComponentHolder.super.releaseBeanInstance(force);
    return super.releaseBeanInstance(force) || removed;
  }

  @Override
  public boolean isStyleContainer() {
    return true;
  }

  @Override
  public void readElement(Element element) {
    super.readElement(element);

    // Enum, boolean and key reads fall back to the current values, keeping descriptor defaults
    // when the XML lacks them.
    backButton = (BackButtonType) readEnum(element, BACK_BUTTON_KEY, backButton);
    finishScreen = readBoolean(element, FINISH_SCREEN_KEY, finishScreen);
    wizardIndexChangeType = (WizardIndexChangeType) readEnum(element, WIZARD_INDEX_CHANGE_TYPE_KEY, wizardIndexChangeType);
    wizardIndexKey = readString(element, WIZARD_INDEX_KEY_NAME, wizardIndexKey);
    wizardIndex.read(element);

    // A missing validation element keeps the current expression. A missing pre- or post-activation
    // element resets that script to DEFAULT_SCRIPT.
    Element validationElement = element.getChild(VALIDATION_KEY_NAME);
    if (validationElement != null) {
      validation = validationElement.getText();
    }
    Element preActivationElement = element.getChild(PRE_ACTIVATION_KEY);
    if (preActivationElement != null) {
      preActivation = preActivationElement.getText();
    } else {
      preActivation = DEFAULT_SCRIPT;
    }
    Element postActivationElement = element.getChild(POST_ACTIVATION_KEY);
    if (postActivationElement != null) {
      postActivation = postActivationElement.getText();
    } else {
      postActivation = DEFAULT_SCRIPT;
    }

    Element actionsElement = element.getChild(ACTIONS_KEY);
    if (actionsElement != null) {
      // parseActions clears the list from getActions and refills it, so actions already held are
      // replaced.
      ActionConfig.parseActions(actionsElement, getActions(), getProjectConfig());
    }

    // readFormComponentConfigs hands back the components element, or null when none is there. A
    // null result means no reinitialize.
    Element componentsElement = readFormComponentConfigs(element);
    boolean reinitialize = componentsElement != null && readBoolean(componentsElement, REINITIALIZE_KEY, false);

    List<BeanConfig> beanConfigs = getFormComponentConfigs();
    List<BeanConfig> afterBeanConfigs = getActions();

    // With reinitialize set, the initializers get the lists just read as their starting point.
    // Form templates also get the default bean id and release the built bean so that it is rebuilt
    // from the new form.
    if (reinitialize) {
      BeanInfo beanInfo = getBeanInfo();
      if (beanInfo != null) {
        BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
        applyFormComponentsInitializer(beanDescriptor, beanConfigs);
        applyActionsInitializer(beanDescriptor, afterBeanConfigs);
        if (isFormTemplate(beanDescriptor)) {
          applyWizardDefaults(beanDescriptor);
          refreshForm();
        }
      }
    }
  }

  @Override
  protected void writeElement(Element element) {
    super.writeElement(element);

    writeEnum(element, BACK_BUTTON_KEY, backButton, DEFAULT_BACK_BUTTON_TYPE);
    writeBoolean(element, FINISH_SCREEN_KEY, finishScreen, DEFAULT_FINISH_SCREEN);
    writeEnum(element, WIZARD_INDEX_CHANGE_TYPE_KEY, wizardIndexChangeType, DEFAULT_WIZARD_INDEX_CHANGE_TYPE);
    writeString(element, WIZARD_INDEX_KEY_NAME, wizardIndexKey, DEFAULT_WIZARD_INDEX_KEY);
    // Wizard index details are written only when the change type is NEW. With other types only the
    // type and key remain.
    if (wizardIndexChangeType == WizardIndexChangeType.NEW) {
      wizardIndex.write(element);
    }

    // The three script elements are written even when their text is empty, so a later read always
    // finds them and does not fall back to defaults.
    Element validationElement = new Element(VALIDATION_KEY_NAME);
    validationElement.setText(validation);
    addChild(validationElement, element);

    Element preActivationElement = new Element(PRE_ACTIVATION_KEY);
    preActivationElement.setText(preActivation);
    addChild(preActivationElement, element);

    Element postActivationElement = new Element(POST_ACTIVATION_KEY);
    postActivationElement.setText(postActivation);
    addChild(postActivationElement, element);

    writeActions(element);
    saveFormComponentConfigs(element);
  }

  private void writeActions(Element element) {
    // The actions element is added even when no action exists. Each action writes itself inside it
    // in list order.
    Element actionsElement = new Element(ACTIONS_KEY);
    for (BeanConfig actionConfig : actions) {
      actionConfig.writeTo(actionsElement);
    }
    addChild(actionsElement, element);
  }

  @Override
  protected void onBeanInfoLoaded(BeanInfo beanInfo) {
    super.onBeanInfoLoaded(beanInfo);

    BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
    // Naming from the descriptor comes first, before the scripts and lists are replaced.
    applyWizardDefaults(beanDescriptor);

    // Both scripts are overwritten from the descriptor. DEFAULT_SCRIPT is used when the descriptor
    // does not set them.
    preActivation = BeanDescriptorUtil.getValue(beanDescriptor, "defaultPreActivationScript", DEFAULT_SCRIPT, String.class);
    postActivation = BeanDescriptorUtil.getValue(beanDescriptor, "defaultPostActivationScript", DEFAULT_SCRIPT, String.class);

    // note: using quitAfterScreen bean property here
    finishScreen = BeanDescriptorUtil.getValue(beanDescriptor, "defaultQuitAfterScreen", Boolean.FALSE, Boolean.class);

    // The initializers start from the current form components (the getter makes the list, which a
    // new screen has not made yet when its constructor gets here) and from no actions. Without an
    // initializer, each list becomes empty.
    applyFormComponentsInitializer(beanDescriptor, getFormComponentConfigs());
    applyActionsInitializer(beanDescriptor, null);
  }

  // The screen bean is built again from the changed form on next use.
  private void refreshForm() {
    releaseBeanInstance(false);
  }

  private void applyWizardDefaults(BeanDescriptor beanDescriptor) {
    // A blank name is replaced by the descriptor's display name only for form templates other than
    // EmptyFormScreen. A screen that already has a name keeps it.
    if (getConfiguredName(false).isEmpty() && isFormTemplate(beanDescriptor)
            && beanDescriptor.getBeanClass() != EmptyFormScreen.class) {
      setBeanId(beanDescriptor.getDisplayName());
    }
  }

  protected Screen createScreen(Screen value, BeanDescriptor beanDescriptor) {
    // Form templates always get a new FormScreen. Other screens go through the inherited
    // adaptation.
    if (isFormTemplate(beanDescriptor)) {
      return new FormScreen();
    } else {
      // This calls super.adaptBean rather than this class's override, which leads back here, so
      // the two do not recurse.
      return super.adaptBean(value, beanDescriptor);
    }
  }

  private Boolean isFormTemplate(BeanDescriptor beanDescriptor) {
    // Gives false when the descriptor does not set formTemplate.
    return BeanDescriptorUtil.getValue(beanDescriptor, "formTemplate", Boolean.FALSE, Boolean.class);
  }

  private void applyFormComponentsInitializer(BeanDescriptor beanDescriptor, List<BeanConfig> existingConfigs) {
    FormComponentsInitializer initializer = BeanDescriptorUtil.getValue(beanDescriptor, "formComponentsInitializer", null, FormComponentsInitializer.class);
    // The initializer's result goes through the setter. Without an initializer the list is
    // replaced by a new empty one, so components read earlier are dropped.
    if (initializer != null) {
      setFormComponentConfigs(initializer.createFormComponentConfigs(getProjectConfig(), existingConfigs));
    } else {
      this.formComponentConfigs = new ArrayList<>();
    }
  }

  private void applyActionsInitializer(BeanDescriptor beanDescriptor, List<BeanConfig> existingConfigs) {
    ActionsInitializer actionsInitializer = BeanDescriptorUtil.getValue(beanDescriptor, "actionsInitializer", null, ActionsInitializer.class);
    // The same pattern as for form components: the initializer's list, or a new empty one when the
    // descriptor names none.
    if (actionsInitializer != null) {
      setActions(actionsInitializer.createActionConfigs(getProjectConfig(), existingConfigs));
    } else {
      this.actions = new ArrayList<>();
    }
  }

  public ScriptParameter[] getParameters() {
    // This may build the screen bean. Only form panel containers get the one formEnvironment
    // parameter; all other screens get null rather than an empty array.
    if (getOrInstantiateBean() instanceof FormPanelContainer) {
      return new ScriptParameter[]{new ScriptParameter("formEnvironment", FormEnvironment.class)};
    } else {
      return null;
    }
  }

  @Override
  public void setRoot(TransformableConfig root, boolean force) {
    // The new root reaches the screen first, then each action, then the form components.
    super.setRoot(root, force);

    for (BeanConfig bean : actions) {
      bean.setRoot(root, force);
    }

    ComponentHolder.super.setRoot(root, force);
  }

  @Override
  public BeanConfig findMatch(BeanConfig.BeanMatcher finder) {
    // A screen the finder rejects hides its whole subtree: actions and components are not
    // searched. Otherwise the first hit among the screen, its actions and its components is
    // returned, in that order.
    if (!finder.accepts(this)) {
      return null;
    }
    BeanConfig result = super.findMatch(finder);
    if (result != null) {
      return result;
    }
    result = findMatching(finder, actions);
    if (result != null) {
      return result;
    }
    result = findMatching(finder, formComponentConfigs);
    if (result != null) {
      return result;
    }
    return null;
  }

  @Override
  public void addProperties(PropertyCollector propertyCollector) {
    super.addProperties(propertyCollector);

    propertyCollector.add(PRE_ACTIVATE_KEY, PRE_ACTIVATE_LABEL, preActivation);
    propertyCollector.add(POST_ACTIVATE_KEY, POST_ACTIVATE_LABEL, postActivation);
    propertyCollector.add(VALIDATION_KEY, VALIDATION_LABEL, validation);
  }

  @Override
  protected Screen adaptBean(Screen bean, BeanDescriptor beanDescriptor) {
    return createScreen(bean, beanDescriptor);
  }

  @Override
  protected Screen toBean(Object bean) {
    return toScreen(bean);
  }

  @Override
  public VisualContainerBean getVisualContainerBean() {
    // The screen bean serves as the visual container, built on demand.
    return super.getOrInstantiateBean();
  }

}
