/*
 * Holds the editable settings of one action: whether it may run more than once, what happens when
 * it fails, which choices to offer when the user is asked, and an error message. Values arrive in
 * layers: field initializers and afterInit set the DEFAULT_ constants, onBeanInfoLoaded replaces
 * them with values from the bean descriptor, and readElement replaces those with what the XML
 * holds. Each setter reports the old and new value through recordChange before assigning. The
 * elevation type comes from descriptor defaults when bean info loads, and again after reading when
 * the descriptor restricts it.
 */
package com.install4j.config.beans;

import com.welneria.internal.util.BeanDescriptorUtil;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.AskUserFailureDefaults;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.FailureStrategy;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.util.List;

import org.jdom2.Element;

public class ActionConfig extends StyleContainerConfig<Action> {

  /**
   * Public key and label under which addProperties hands the error message to the property
   * collector.
   */
  public static final String ERROR_MESSAGE_KEY = "__install4j$errorMessage";
  public static final String ERROR_MESSAGE_LABEL = "Error message";

  public static final String ACTION_TAG = "action";
  /**
   * Private names shared by the XML reads and writes and by recordChange in the matching setters.
   */
  private static final String MULTI_EXEC_KEY = "multiExec";
  private static final String FAILURE_STRATEGY_KEY = "failureStrategy";
  private static final String FAILURE_ASK_RETRY_KEY = "failureAskRetry";
  private static final String FAILURE_ASK_IGNORE_KEY = "failureAskIgnore";
  private static final String FAILURE_ASK_QUIT_KEY = "failureAskQuit";
  private static final String ERROR_MESSAGE_ELEMENT = "errorMessage";

  /**
   * Fallback error message when the descriptor gives no defaultErrorMessage.
   */
  public static final String DEFAULT_MESSAGE = "";
  public static final FailureStrategy DEFAULT_FAILURE_STRATEGY = FailureStrategy.CONTINUE;
  public static final boolean DEFAULT_ASK_RETRY = true;
  public static final boolean DEFAULT_ASK_QUIT = true;
  public static final boolean DEFAULT_ASK_IGNORE = true;
  public static final boolean DEFAULT_MULTI_EXEC = false;

  private boolean multiExec = DEFAULT_MULTI_EXEC;

  /**
   * No initializer here; afterInit and then onBeanInfoLoaded supply the starting strategy.
   */
  private FailureStrategy failureStrategy;
  private boolean failureAskRetry;
  private boolean failureAskQuit;
  private boolean failureAskIgnore;

  private String errorMessage;

  // Replaces the content of the list with the action, group and link configs found below the element
  public static void parseActions(Element element, List<BeanConfig> configs, TransformableConfig configContext) {
    // The list is emptied first, so reading the same element twice does not duplicate entries.
    configs.clear();
    for (Element child : element.getChildren()) {
      BeanConfig config;
      switch (child.getName()) {
        case ACTION_TAG:
          config = new ActionConfig(configContext);
          break;
        case "group":
          config = new GroupConfig(configContext);
          break;
        case "link":
          config = new LinkConfig(configContext);
          break;
        // Children with any other name are skipped and add nothing to the list.
        default:
          continue;
      }
      // Each config reads its own element before it is added, so the list only holds filled
      // configs.
      config.readElement(child);
      configs.add(config);
    }
  }

  public ActionConfig(TransformableConfig configContext, Action action) {
    super(configContext, action, ACTION_TAG);
  }

  public ActionConfig(TransformableConfig configContext) {
    super(configContext, ACTION_TAG);
  }

  public boolean isMultiExec() {
    return multiExec;
  }

  public void setMultiExec(boolean multiExec) {
    recordChange(MULTI_EXEC_KEY, this.multiExec, multiExec);
    this.multiExec = multiExec;
  }

  public FailureStrategy getFailureStrategy() {
    return failureStrategy;
  }

  public void setFailureStrategy(FailureStrategy failureStrategy) {
    recordChange(FAILURE_STRATEGY_KEY, this.failureStrategy, failureStrategy);
    this.failureStrategy = failureStrategy;
  }

  public boolean isFailureAskRetry() {
    return failureAskRetry;
  }

  public void setFailureAskRetry(boolean failureAskRetry) {
    recordChange(FAILURE_ASK_RETRY_KEY, this.failureAskRetry, failureAskRetry);
    this.failureAskRetry = failureAskRetry;
  }

  public boolean isFailureAskQuit() {
    return failureAskQuit;
  }

  public void setFailureAskQuit(boolean failureAskQuit) {
    recordChange(FAILURE_ASK_QUIT_KEY, this.failureAskQuit, failureAskQuit);
    this.failureAskQuit = failureAskQuit;
  }

  public boolean isFailureAskIgnore() {
    return failureAskIgnore;
  }

  public void setFailureAskIgnore(boolean failureAskIgnore) {
    recordChange(FAILURE_ASK_IGNORE_KEY, this.failureAskIgnore, failureAskIgnore);
    this.failureAskIgnore = failureAskIgnore;
  }

  public String getErrorMessage(boolean resolve) {
    return resolvePath(errorMessage, resolve);
  }

  public void setErrorMessage(String errorMessage) {
    recordChange(ERROR_MESSAGE_ELEMENT, this.errorMessage, errorMessage);
    this.errorMessage = errorMessage;
  }

  @Override
  public void validate() throws BeanValidationException {
    super.validate();

    // The ask-user strategy needs a usable set of questions. With retry, quit and ignore all false
    // the first check fails. With only retry true the second one fails. Retry plus quit passes.
    if (failureStrategy == FailureStrategy.ASK_USER) {
      if (!failureAskRetry && !failureAskQuit && !failureAskIgnore) {
        throw new BeanValidationException("Select at least one question for the \"" +
                FailureStrategy.ASK_USER + "\" failure strategy", "__install4j$failureStrategy");
      }
      if (failureAskRetry && !failureAskIgnore && !failureAskQuit) {
        throw new BeanValidationException("Only selecting the retry option for the \"" +
                FailureStrategy.ASK_USER + "\" failure strategy is not supported.", "__install4j$failureStrategy");
      }
    }
  }

  @Override
  protected void afterInit() {
    super.afterInit();
    // These defaults are in place before descriptor values are applied, so they survive wherever
    // the descriptor is silent.
    failureStrategy = DEFAULT_FAILURE_STRATEGY;
    failureAskRetry = DEFAULT_ASK_RETRY;
    failureAskQuit = DEFAULT_ASK_QUIT;
    failureAskIgnore = DEFAULT_ASK_IGNORE;
    errorMessage = "";
  }

  @Override
  protected void onBeanInfoLoaded(BeanInfo beanInfo) {
    super.onBeanInfoLoaded(beanInfo);
    // The elevation type is reset from the descriptor before the failure defaults are read.
    applyDefaultElevation(beanInfo);

    BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();

    // The descriptor holds the API enum, which is mapped to the runtime enum by id. When the id
    // has no runtime match, the current strategy is kept.
    com.install4j.api.beaninfo.FailureStrategy defaultFailureStrategy = BeanDescriptorUtil.getValue(beanDescriptor, "defaultFailureStrategy", null,
            com.install4j.api.beaninfo.FailureStrategy.class);
    if (defaultFailureStrategy != null) {
      FailureStrategy failureStrategy = FailureStrategy.getById(defaultFailureStrategy.getId());
      if (failureStrategy != null) {
        this.failureStrategy = failureStrategy;
      }
    }

    // When present, the ask-user defaults replace all three flags together. Otherwise the
    // afterInit values of true remain.
    AskUserFailureDefaults askUserFailureDefaults = BeanDescriptorUtil.getValue(beanDescriptor, "askUserFailureDefaults", null, AskUserFailureDefaults.class);
    if (askUserFailureDefaults != null) {
      failureAskRetry = askUserFailureDefaults.isAskRetry();
      failureAskQuit = askUserFailureDefaults.isAskQuit();
      failureAskIgnore = askUserFailureDefaults.isAskIgnore();
    }

    // Unlike the strategy, these two are always overwritten. A missing descriptor value gives ""
    // and false.
    errorMessage = BeanDescriptorUtil.getValue(beanDescriptor, "defaultErrorMessage", DEFAULT_MESSAGE, String.class);

    multiExec = BeanDescriptorUtil.getValue(beanDescriptor, "defaultMultiExec", Boolean.FALSE, boolean.class);
  }

  protected Action toAction(Object action) {
    return (Action) action;
  }

  @Override
  public ConfigType getDescriptor() {
    return ConfigType.ACTION;
  }

  @Override
  public ConfigType getDefaultDescriptor() {
    // An action config names no default descriptor.
    return null;
  }

  @Override
  public void readElement(Element element) {
    super.readElement(element);

    // Each read falls back to the value already held, so descriptor defaults stand when the XML
    // lacks a key.
    multiExec = readBoolean(element, MULTI_EXEC_KEY, multiExec);
    failureStrategy = (FailureStrategy) readEnum(element, FAILURE_STRATEGY_KEY, failureStrategy);
    failureAskRetry = readBoolean(element, FAILURE_ASK_RETRY_KEY, failureAskRetry);
    failureAskQuit = readBoolean(element, FAILURE_ASK_QUIT_KEY, failureAskQuit);
    failureAskIgnore = readBoolean(element, FAILURE_ASK_IGNORE_KEY, failureAskIgnore);

    // The error message falls back to "" rather than to the value already held.
    errorMessage = readString(element, ERROR_MESSAGE_ELEMENT, "");

    // After reading, a descriptor that sets restrictActionElevationType puts its default elevation
    // back in place, replacing whatever was set before.
    applyElevationRestriction();
  }

  @Override
  protected void writeElement(Element element) {
    super.writeElement(element);

    // Each write passes the matching DEFAULT_ constant as the default value for that key.
    writeBoolean(element, MULTI_EXEC_KEY, multiExec, DEFAULT_MULTI_EXEC);
    writeEnum(element, FAILURE_STRATEGY_KEY, failureStrategy, DEFAULT_FAILURE_STRATEGY);
    writeBoolean(element, FAILURE_ASK_RETRY_KEY, failureAskRetry, DEFAULT_ASK_RETRY);
    writeBoolean(element, FAILURE_ASK_QUIT_KEY, failureAskQuit, DEFAULT_ASK_QUIT);
    writeBoolean(element, FAILURE_ASK_IGNORE_KEY, failureAskIgnore, DEFAULT_ASK_IGNORE);

    writeString(element, ERROR_MESSAGE_ELEMENT, errorMessage, "");
  }

  private void applyDefaultElevation(BeanInfo beanInfo) {
    // Without bean info the elevation type is left as it is.
    if (beanInfo != null) {
      setElevationType(defaultElevationType(beanInfo));
    }
  }

  private void applyElevationRestriction() {
    BeanInfo beanInfo = getBeanInfo();

    if (beanInfo != null) {
      BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
      if (BeanDescriptorUtil.getValue(beanDescriptor, "restrictActionElevationType", Boolean.FALSE,
              Boolean.class)) {
        setElevationType(defaultElevationType(beanInfo));
      }
    }
  }

  private ElevationMode defaultElevationType(BeanInfo beanInfo) {
    BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
    // The descriptor's defaultActionElevationType is mapped to an ElevationMode by id. When there
    // is no mapping or the result is INHERIT, fullPrivilegesRequired decides instead. For example,
    // with no elevation type given and fullPrivilegesRequired true, INHERIT is looked up and
    // ELEVATE is returned.
    ActionElevationType defaultActionElevationType = BeanDescriptorUtil.getValue(beanDescriptor, "defaultActionElevationType",
            ActionElevationType.INHERIT, ActionElevationType.class);
    ElevationMode containerType = ElevationMode.fromId(defaultActionElevationType.getId());
    if (containerType == null || containerType == ElevationMode.INHERIT) {
      boolean fullPrivilegesRequired = BeanDescriptorUtil.getValue(beanDescriptor, "fullPrivilegesRequired", Boolean.FALSE, Boolean.class);
      containerType = fullPrivilegesRequired ? ElevationMode.ELEVATE : ElevationMode.INHERIT;
    }
    return containerType;
  }

  @Override
  public void addProperties(PropertyCollector propertyCollector) {
    super.addProperties(propertyCollector);

    // Besides the inherited properties, the error message is offered under ERROR_MESSAGE_KEY.
    propertyCollector.add(ERROR_MESSAGE_KEY, ERROR_MESSAGE_LABEL, errorMessage);
  }

  @Override
  protected Action toBean(Object bean) {
    return toAction(bean);
  }
}
