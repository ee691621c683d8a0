/*
 * Renders one application's configuration as an HTML report fragment written to a PrintWriter.
 * writeBeanReport is the entry point: it writes the application's own properties and variables,
 * then walks the project styles and the application's screens, and each screen's actions and form
 * components, recursing through groups via the write...List and write...Group methods. Every item
 * ends in writeEntry, which draws its icon and name through the renderer picked by rendererFor and
 * lists its non-default properties using the panel picked by modelFor. The renderers, panels and
 * dummy table are single instances reused for each entry, and currentEntry has to be set before
 * the panels are consulted.
 */
package com.install4j.config;

import com.welneria.internal.html.StringEscaper;
import com.install4j.api.beaninfo.CustomizerCallback;
import com.install4j.api.beaninfo.ProjectReportProperty;
import com.install4j.api.beans.ActionList;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ActionItemContainer;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.beans.StyleConfig;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.beans.screens.StartupScreen;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.ProjectSetting;
import com.install4j.associations.IconChooserField;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.iconsettings.IconSettings;
import com.install4j.actionbeans.ActionBeanIcons;
import com.install4j.editor.application.ApplicationNode;
import com.install4j.editor.application.LinkLabelRenderer;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.formcomponents.DesignTimeFormEnvironment;
import com.install4j.formcomponents.FormComponentItem;
import com.install4j.formcomponents.FormComponentLabelRenderer;
import com.install4j.formcomponents.FormComponentsPanel2;
import com.install4j.beans.propertypanel.ConfigItemRenderer;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.DefaultableValue;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.GroupTreeCellRenderer;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.gui.screens.ScreenNodeRenderer;
import com.install4j.screenstyle.ScreenStyleIcons;
import com.install4j.screenstyle.ScreenStyleStep;
import com.jidesoft.grid.Property;

import java.beans.BeanInfo;
import java.beans.Customizer;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

public class ConfigReportWriter implements ShowIdsOption {
  /**
   * Implemented by a bean customizer that needs the export settings; writeCustomizerProperties
   * hands it exportConfig after setObject and before reading its report properties.
   */
  public interface ExportOptionsSetter {
    void setExportOptions(ProjectSetting projectSetting);
  }

  /**
   * Export settings: isEnabled() decides whether IDs are appended after names, and getProject()
   * becomes the customizers' parent window.
   */
  private ProjectSetting exportConfig;

  private final ProjectConfig context;
  /**
   * Application being reported; set at the start of writeBeanReport and returned by contentModel
   * as its selected application.
   */
  private ApplicationConfig currentEntry;
  /**
   * Panel source for applications, screens, actions and groups; the two overrides tie its selected
   * application and project to this writer rather than to an editor selection.
   */
  private ScreensAndActionsStep contentModel = new ScreensAndActionsStep(null, false) {
    @Override
    public ApplicationConfig getSelectedApplication() {
      return currentEntry;
    }

    @Override
    public ProjectConfig getInstallerConfig() {
      return context;
    }
  };
  private ScreenStyleStep styleModel = new ScreenStyleStep(null, false);
  /**
   * Holds the form components of the screen or style being reported; writeFormComponents reloads
   * it each time before building a form environment from it.
   */
  private FormComponentsPanel2 formModel = new FormComponentsPanel2(null, null);

  /**
   * One renderer per item kind, each given this writer as its ShowIdsOption; rendererFor picks
   * among them. The icon read after a render call belongs to the last entry rendered, so each
   * renderer serves one entry at a time.
   */
  private ApplicationNode applicationRenderer = new ApplicationNode(true, this);
  private ScreenNodeRenderer screenRenderer = new ScreenNodeRenderer(false, this);
  private ActionBeanIcons actionRenderer = new ActionBeanIcons(false, this);
  private FormComponentItem formComponentRenderer = new FormComponentItem(false, this);
  private ScreenStyleIcons styleRenderer = new ScreenStyleIcons(false, this, null);
  private LinkLabelRenderer sectionRenderer = new LinkLabelRenderer(false, this);
  private FormComponentLabelRenderer formComponentGroupRenderer = new FormComponentLabelRenderer(false, this);
  private GroupTreeCellRenderer groupRenderer = new GroupTreeCellRenderer(false, this);

  /**
   * Only used as the table argument that the renderers' getTableCellRendererComponent call
   * requires.
   */
  private JTable table = new JTable();

  public ConfigReportWriter(ProjectSetting exportConfig, ProjectConfig context) {
    this.exportConfig = exportConfig;
    this.context = context;
  }

  /**
   * Answers false for the renderers built with this writer; IDs in the report are written by
   * writeBeanReport and writeEntry instead, depending on exportConfig.
   */
  @Override
  public boolean isShowIds() {
    return false;
  }

  public void writeBeanReport(PrintWriter writer, ApplicationConfig entry) {
    // Set first so that contentModel reports this entry as the selected application while its
    // properties are written below.
    this.currentEntry = entry;
    // Renders the entry once into the dummy table so that applicationRenderer.getIcon() below
    // returns this application's icon.
    applicationRenderer.getTableCellRendererComponent(table, new PropertyRow(entry), false, false, 0, 0);

    String id = null;
    // With IDs enabled the header gets a gray suffix, e.g. " [ID 7]" for displayed ID 7; otherwise
    // id stays null.
    if (exportConfig.isEnabled()) {
      id = " <font color=\"#888888\">[ID " + entry.getDisplayedId() + "]</font>";
    }
    HtmlReport.writeSectionHeader(writer, entry.toString(), applicationRenderer.getIcon(), id);

    writer.print("<small>Note: only properties with non-default values are shown<br/><br/></small>");

    writer.print("<br/><b>General properties:</b><br/><br/>");
    // No bullet row here, since the section header already shows the name and icon; only the
    // property table is written.
    writeEntry(writer, entry, false);

    writer.print("<br/><b>Pre-defined installer variables:</b><br/><br/>");
    // Each variable's row lists its value type, followed by extra lines only for the flags that
    // are set and for a non-empty response file comment.
    HtmlReport.writeKeyValues(writer, entry.getVariableSet().getVariables(), "no variables defined", variable -> {
      List<String> values = new ArrayList<>();
      values.add("Value type: " + variable.getValueState());
      if (variable.isWriteToResponseFile()) {
        values.add("Register for response file");
      }
      String responseFileComment = variable.getResponseFileComment(false);
      if (!responseFileComment.isEmpty()) {
        values.add("Response file comment: " + responseFileComment);
      }
      if (variable.isHidden()) {
        values.add("Do not write to the log file");
      }
      return values;
    });

    writer.print("</br>");


    // The section appears only when the instantiated bean is a CustomApplication and automatic
    // integration is switched on; otherwise it is omitted entirely.
    if (entry.getOrInstantiateBean() instanceof CustomApplication && entry.isAutomaticLauncherIntegration()) {
      writer.print("<br/><b>Automatic launcher integration:</b><br/><br/>");

      HtmlReport.writeTable(writer, new String[][] {
          {"Launch schedule", entry.getLaunchSchedule().toString()},
          {"Launch mode", entry.getLaunchMode().toString()},
          {"Launch in a new process", HtmlReport.checkBoxHtml(entry.isLaunchInNewProcess())},
          {"For launchers", describeLaunchers(entry)}
      });
    }

    writer.print("<br/><b>Screens and actions:</b><br/><br/>");
    writer.print("<table border=\"0\">");
    // Styles come from the project's installer GUI config, not from the entry, and share one table
    // with the entry's screens, styles first.
    writeEntryList(writer, ((ProjectConfig) entry.getRoot()).getInstallerGuiConfig().getStyles());
    writeScreenList(writer, entry.getScreens());
    writer.print("</table>");

    HtmlReport.writeSectionEnd(writer);
  }

  /**
   * Writes each enabled style, style group or link; a disabled item is skipped along with its
   * whole subtree, and items of any other type are ignored.
   */
  public void writeEntryList(PrintWriter writer, List<BeanConfig> entries) {
    for (BeanConfig entry : entries) {
      if (entry.isEnabled()) {
        if (entry instanceof StyleConfig) {
          writeStyleEntry(writer, (StyleConfig)entry);
        } else if (entry instanceof ActionItem) {
          writeStyleGroup(writer, (ActionItem<?>) entry);
        } else if (entry instanceof LinkConfig) {
          writeEntry(writer, entry, true);
        }
      }
    }
  }

  /**
   * A group writes its own row, closes it, then opens a new row whose second cell holds a nested
   * table of its members, so the nesting follows the group tree.
   */
  private void writeStyleGroup(PrintWriter writer, ActionItem<?> group) {
    writeEntry(writer, group, true);
    writer.print("</td></tr><tr><td>&nbsp;</td><td>");
    writer.print("<br/><b>Styles in group:</b><br/><br/>");
    writer.print("<table border=\"0\">");
    writeEntryList(writer, group.getBeanConfigs());
    writer.print("</table>");
    writer.print("</td></tr>");
  }

  private void writeStyleEntry(PrintWriter writer, StyleConfig entry) {
    // Form components go into the cell writeEntry leaves open, and the row is closed afterwards.
    if (writeEntry(writer, entry, true)) {
      writeFormComponents(writer, entry);
      writer.print("</td></tr>");
    }
  }


  /**
   * Returns the launcher names as an HTML list; IDs that do not resolve in the project's launcher
   * settings are dropped, so if none resolve the result is an empty <ul></ul>.
   */
  private String describeLaunchers(ApplicationConfig entry) {
    if (entry.isAllLaunchers()) {
      return "[All launchers]";
    } else {
      StringBuilder result = new StringBuilder("<ul>");
      LauncherConfigList launcherSettings = ((ProjectConfig) entry.getRoot()).getLauncherSettings();
      for (String id : entry.getLauncherIds()) {
        LauncherConfig launcherConfig = launcherSettings.findItemById(id);
        if (launcherConfig != null) {
          result.append("<li>");
          result.append(launcherConfig.getConfiguredName(false));
          result.append("</li>");
        }
      }
      result.append("</ul>");
      return result.toString();
    }
  }

  /**
   * Same walk as writeEntryList, for enabled screens, screen groups and links, recursing into
   * groups.
   */
  private void writeScreenList(PrintWriter writer, List<BeanConfig> entries) {
    for (BeanConfig entry : entries) {
      if (entry.isEnabled()) {
        if (entry instanceof BeanScreenConfig) {
          writeScreenEntry(writer, (BeanScreenConfig)entry);
        } else if (entry instanceof ActionItem) {
          writeScreenGroup(writer, (ActionItem<?>) entry);
        } else if (entry instanceof LinkConfig) {
          writeEntry(writer, entry, true);
        }
      }
    }
  }

  private void writeScreenGroup(PrintWriter writer, ActionItem<?> group) {
    writeEntry(writer, group, true);
    writer.print("</td></tr><tr><td>&nbsp;</td><td>");
    writer.print("<br/><b>Screens in group:</b><br/><br/>");
    writer.print("<table border=\"0\">");
    writeScreenList(writer, group.getBeanConfigs());
    writer.print("</table>");
    writer.print("</td></tr>");
  }

  /**
   * Same layout as writeScreenGroup, with the members written by writeActionList.
   */
  private void writeActionGroup(PrintWriter writer, ActionItem<?> group) {
    writeEntry(writer, group, true);
    writer.print("</td></tr><tr><td>&nbsp;</td><td>");
    writer.print("<br/><b>Actions in group:</b><br/><br/>");
    writer.print("<table border=\"0\">");
    writeActionList(writer, group.getBeanConfigs());
    writer.print("</table>");
    writer.print("</td></tr>");
  }

  /**
   * Passes the same form environment down, so nested form components keep the one built for their
   * screen or style.
   */
  private void writeFormComponentGroup(PrintWriter writer, DesignTimeFormEnvironment formEnvironment, ActionItem<?> group) {
    writeEntry(writer, group, true);
    writer.print("</td></tr><tr><td>&nbsp;</td><td>");
    writer.print("<br/><b>Form components in group:</b><br/><br/>");
    writer.print("<table border=\"0\">");
    writeFormComponentList(writer, formEnvironment, group.getBeanConfigs());
    writer.print("</table>");
    writer.print("</td></tr>");
  }

  private void writeScreenEntry(PrintWriter writer, BeanScreenConfig entry) {
    // Actions are written before form components, both inside the screen's open cell; the Actions
    // heading appears only when the list is non-empty.
    if (writeEntry(writer, entry, true)) {
      List<BeanConfig> beanConfigList = entry.getActions();
      if(!beanConfigList.isEmpty()) {
        writer.print("<br/><b>Actions:</b><br/><br/>");
        writer.print("<table border=\"0\">");
        writeActionList(writer, beanConfigList);
        writer.print("</table>");
      }
      writeFormComponents(writer, entry);
      writer.print("</td></tr>");
    }
  }

  /**
   * Loads the holder's components into formModel and refreshes it before wrapping it in a
   * DesignTimeFormEnvironment, so the environment reflects this holder and not the previous one.
   * Nothing is written for an empty list.
   */
  private void writeFormComponents(PrintWriter writer, ComponentHolder entry) {
    List<BeanConfig> formComponentList = entry.getFormComponentConfigs();
    if(!formComponentList.isEmpty()) {
      formModel.setComponents(formComponentList);
      formModel.refreshView();
      DesignTimeFormEnvironment formEnvironment = new DesignTimeFormEnvironment(formModel);
      writer.print("<br/><b>Form components:</b><br/><br/>");
      writer.print("<table border=\"0\">");
      writeFormComponentList(writer, formEnvironment, formComponentList);
      writer.print("</table>");
    }
  }

  /**
   * Every enabled action is written; a group recurses through writeActionGroup, anything else goes
   * straight to writeEntry.
   */
  private void writeActionList(PrintWriter writer, List<BeanConfig> beanConfigList) {
    for (BeanConfig action : beanConfigList) {
      if (action.isEnabled()) {
        if (action instanceof ActionItem) {
          writeActionGroup(writer, (ActionItem<?>) action);
        } else {
          writeEntry(writer, action, true);
        }
      }
    }
  }

  private void writeFormComponentList(PrintWriter writer, DesignTimeFormEnvironment formEnvironment, List<BeanConfig> beanConfigList) {
    for (BeanConfig formComponentConfig : beanConfigList) {
      if (formComponentConfig.isEnabled()) {
        if (formComponentConfig instanceof ActionItem) {
          writeFormComponentGroup(writer, formEnvironment, (ActionItem<?>) formComponentConfig);
        } else if (formComponentConfig instanceof FormComponentConfig) {
          FormComponentConfig boundComponent = (FormComponentConfig) formComponentConfig;
          // Gives the component its form environment before its entry is written.
          boundComponent.getFormComponent().setFormEnvironment(formEnvironment);
          writeEntry(writer, formComponentConfig, true);
        }
      }
    }
  }

  /**
   * Writes one item: with writeBulletPoint, an icon-and-name row first; then, if the bean can be
   * instantiated, a spacer cell followed by a property table holding only rows whose values differ
   * from their defaults. That cell and row are left open for callers that append nested content.
   * Returns true in every branch.
   */
  public boolean writeEntry(PrintWriter writer, BeanConfig entry, boolean writeBulletPoint) {
    BeanInfo beanInfo = entry.getBeanInfo();
    Bean bean;
    // Beans that cannot be instantiated are reported by name only, and bean stays null.
    if (entry.canInstantiate()) {
      bean = entry.getOrInstantiateBean();
    } else {
      bean = null;
    }

    ConfigItemRenderer renderer = rendererFor(entry);

    if (writeBulletPoint) {
      writer.println("<tr><td style=\"padding-top:5 padding-bottom:5\">");
      // Rendering the entry first makes getIcon and writeRendererText reflect this entry.
      renderer.getTableCellRendererComponent(table, new PropertyRow(entry), false, false, 0, 0);
      Icon icon = renderer.getIcon();
      StringEscaper.writeImage(writer, HtmlReport.iconHtml(icon), icon.getIconWidth(), icon.getIconHeight(), false);
      writer.print("</td><td style=\"padding-top:5 padding-bottom:5\"><b>");
      StringEscaper.writeRendererText(renderer, writer);
      writer.print("</b>");
      // Startup screens get no ID suffix even when IDs are enabled.
      if (exportConfig.isEnabled() && !(bean instanceof StartupScreen)) {
        writer.print("<font color=\"#808080\"> [ID ");
        writer.print(entry.getDisplayedId());
        writer.print("]</font>");
      }
      writer.print("</tr>\n");
    }

    if (entry.canInstantiate()) {
      // The shared panel is re-initialized with this entry before its property list is read.
      BeanPanel beanPanel = modelFor(entry);
      initEntryBean(beanPanel, entry);

      writer.print("<tr><td>&nbsp;</td><td>");

      List<Property> properties = beanPanel.getProperties();

      // The first row actually written opens the table; each helper returns true once a row
      // exists, so |= keeps the flag set and the table is closed once below.
      boolean tableOpened = false;

      if (entry.isCommentSet()) {
        // The comment is the first row and is compared against an empty default, so an empty
        // comment produces no row.
        tableOpened |= writePropertyRow(writer, null, entry.getComment(), "", tableOpened, "Comment", beanPanel);
      }

      for (Property property : properties) {
        tableOpened |= writeProperty(writer, property, beanPanel, tableOpened);
      }

      // Customizer rows come last, after the regular properties.
      tableOpened |= writeCustomizerProperties(writer, beanInfo, bean, beanPanel, tableOpened);

      if (tableOpened) {
        writer.print("\n</table>\n");
      }
    } else {
      // Non-instantiable items get an empty spacer row instead of a property table.
      writer.print("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
    }
    return true;
  }

  /**
   * Only customizers implementing CustomizerCallback contribute rows. The order is fixed: parent
   * window, then setObject with the bean, then export options, then the report properties. Any
   * exception, including one from creating the customizer, is printed, and rows already written
   * stand; the returned flag includes them.
   */
  private boolean writeCustomizerProperties(PrintWriter writer, BeanInfo beanInfo, Bean bean, BeanPanel beanPanel, boolean tableOpened) {
    Class<?> customizerClass = beanInfo.getBeanDescriptor().getCustomizerClass();
    if (customizerClass != null) {
      try {
        Customizer customizer = createCustomizer(customizerClass, beanPanel.getContext());
        if (customizer instanceof CustomizerCallback) {
          CustomizerCallback customizerCallback = (CustomizerCallback) customizer;
          customizerCallback.setParentWindow(exportConfig.getProject());
          customizer.setObject(bean);
          if (customizer instanceof ExportOptionsSetter) {
            ((ExportOptionsSetter) customizer).setExportOptions(exportConfig);
          }
          ProjectReportProperty[] projectReportProperties = customizerCallback.getProjectReportProperties();
          // Each report property becomes a row with a null default, so only null values are
          // skipped; values are printed unescaped unless the panel formats them.
          if (projectReportProperties != null && projectReportProperties.length > 0) {
            for (ProjectReportProperty reportProperty : projectReportProperties) {
              tableOpened |= writePropertyRowWithLinks(writer, null,
                      reportProperty.getReportValue(), null, tableOpened, reportProperty.getPropertyName(), beanPanel, false);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return tableOpened;
  }

  @NotNull
  private static Customizer createCustomizer(Class<?> customizerClass, ElementEditorPanel context) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
    // prefer a constructor taking the editor context, fall back to the no-arg constructor
    try {
      Constructor<?> constructor = customizerClass.getDeclaredConstructor(ElementEditorPanel.class);
      return (Customizer) constructor.newInstance(context);
    } catch (Exception e) {
      // Reached on any exception from the first attempt, including one thrown by that constructor
      // itself; exceptions here propagate to writeCustomizerProperties.
      return (Customizer) customizerClass.getDeclaredConstructor().newInstance();
    }
  }

  /**
   * Maps a null file to an empty path so the icon summary still gets one entry per file.
   */
  private String pathString(File file) {
    return file == null ? "" : file.getPath();
  }

  /**
   * Skips initialization when no panel was found for the entry.
   */
  private void initEntryBean(BeanPanel beanPanel, BeanConfig entry) {
    if (beanPanel != null) {
      beanPanel.initBean(entry);
    }
  }

  /**
   * Returns whether a row was written: a blank display name, or any exception while reading
   * values, gives false and no row. Icon settings differing from the default become several rows;
   * every other value goes through writePropertyRow.
   */
  private boolean writeProperty(PrintWriter writer, Property property, BeanPanel beanPanel, boolean tableOpened) {
    String displayName = property.getDisplayName();
    if (displayName.trim().isEmpty()) {
      return false;
    } else {
      try {
        Object value = property.getValue();
        // A default exists only for DefaultableValue properties; for others it is null, so only
        // non-null values are reported.
        Object defaultObject = readPropertyValue(property);

        // icon settings are expanded into one report row per entry
        if (value instanceof IconSettings && !valuesEqual(value, defaultObject)) {
          List<String> paths = new ArrayList<>();
          IconSettings iconSettings = (IconSettings) value;
          for (File file : iconSettings.getImageFiles()) {
            paths.add(pathString(file));
          }
          List<String[]> iconReport = new ArrayList<>();
          // addSummaryRows fills label/value pairs, row[0] the label and row[1] the value; each
          // pair becomes its own row, and values equal to the empty default are left out.
          IconChooserField.addSummaryRows(iconReport, iconSettings.isCustomized(), displayName, paths, iconSettings.getWindowsIconPath(), iconSettings.getMacIconPath());
          for (String[] row : iconReport) {
            tableOpened |= writePropertyRowWithLinks(writer, null, row[1], "", tableOpened, row[0], beanPanel, false);
          }
          return tableOpened;
        } else {
          return writePropertyRow(writer, property.getName(), value, defaultObject, tableOpened, displayName, beanPanel);
        }
      } catch (Exception e) {
        return false;
      }
    }
  }

  /**
   * Returns the property's default if it can supply one, else null.
   */
  private Object readPropertyValue(Property property) {
    if (property instanceof DefaultableValue) {
      return ((DefaultableValue) property).getDefaultValue();
    } else {
      return null;
    }
  }

  /**
   * Property row whose value, when printed as plain text, is escaped.
   */
  private boolean writePropertyRow(PrintWriter writer, String propertyName, Object value, Object defaultValue, boolean tableOpened, String displayName, BeanPanel beanPanel) {
    return writePropertyRowWithLinks(writer, propertyName, value, defaultValue, tableOpened, displayName, beanPanel, true);
  }

  /**
   * Writes one label/value row and returns true, or writes nothing and returns false. ActionList
   * values are always written; other values equal to the default are skipped, e.g. value false
   * with default false. A null display name is looked up from the panel by property name and, if
   * still null, the row is skipped. Script-typed properties are wrapped in <pre>.
   */
  private boolean writePropertyRowWithLinks(PrintWriter writer, String propertyName, Object value, Object defaultValue, boolean tableOpened, String displayName, BeanPanel beanPanel, boolean addLinks) {
    if (!(value instanceof ActionList) && valuesEqual(value, defaultValue)) {
      return false;
    }

    if (displayName == null) {
      displayName = beanPanel.getPropertyDisplayName(propertyName);
      if (displayName == null) {
        return false;
      }
    }

    Class<?> propertyType = beanPanel.getPropertyType(propertyName);

    boolean preFormatted = propertyType != null && ScriptProperty.class.isAssignableFrom(propertyType);

    // Opens the table only for the first row; the caller closes it.
    if (!tableOpened) {
      writer.print("<table border=\"0\" cellspacing=\"3\">\n");
    }
    writer.print("<tr><td valign=\"top\">");
    writer.print("<nobr>");
    writer.print(displayName);
    writer.print("</nobr>");
    writer.print(":</td><td valign=\"top\">");
    if (preFormatted) {
      writer.print("<pre>");
    }
    writeValue(writer, propertyName, value, beanPanel, addLinks);
    if (preFormatted) {
      writer.print("</pre>");
    }

    writer.print("</td></tr>\n");
    return true;
  }

  /**
   * Booleans become checkbox HTML, and an ActionList is expanded in place into a nested table of
   * its actions. Other values use the panel's formatted text when it gives one, always escaped;
   * otherwise toString, escaped only when addLinks is set; null prints [null].
   */
  private void writeValue(PrintWriter writer, String propertyName, Object value, BeanPanel beanPanel, boolean addLinks) {
    if (value instanceof Boolean) {
      writer.print(HtmlReport.checkBoxHtml((Boolean) value));
    } else if (value instanceof ActionList) {
      String actionListId = ((ActionList) value).getId();
      // The list is resolved by ID among the child bean containers of the bean loaded in the
      // panel; an unknown ID prints [not found].
      ActionItemContainer beanSettings = beanPanel.getBean().getChildBeans().findContainer(actionListId);
      if (beanSettings != null) {
        writer.print("<table border=\"0\">");
        writeActionList(writer, beanSettings.getBeanConfigs());
        writer.print("</table>");
      } else {
        writer.print("[not found]");
      }
    } else {
      String format = beanPanel.formatValue(propertyName, value);
      if (format != null) {
        writer.print(StringEscaper.escape(format));
      } else if (value != null) {
        if (addLinks) {
          writer.print(StringEscaper.escape(value.toString()));
        } else {
          writer.print(value);
        }
      } else {
        writer.print("[null]");
      }
    }
  }

  /**
   * Null-safe equality: two nulls are equal, a null and a non-null are not, e.g. (null, "") gives
   * false; otherwise equals decides.
   */
  private boolean valuesEqual(Object v1, Object v2) {
    if (v1 == null && v2 == null) {
      return true;
    }
    if (v1 == null || v2 == null) {
      return false;
    }
    return v1.equals(v2);
  }

  /**
   * LinkConfig is tested before ActionItem, and groups are tested before the descriptor switch.
   * A descriptor outside the five listed cases fails with an AssertionError.
   */
  private ConfigItemRenderer rendererFor(BeanConfig entry) {
    if (entry instanceof LinkConfig) {
      return sectionRenderer;
    } else if (entry instanceof ActionItem) {
      // A group of form components gets its own renderer; groups of every other kind share
      // groupRenderer.
      if (entry.getDescriptor() == ConfigType.FORM_COMPONENT) {
        return formComponentGroupRenderer;
      } else {
        return groupRenderer;
      }
    }

    ConfigItemRenderer renderer;
    switch (entry.getDescriptor()) {
      case APPLICATION:
        renderer = applicationRenderer;
        break;
      case SCREEN:
        renderer = screenRenderer;
        break;
      case ACTION:
        renderer = actionRenderer;
        break;
      case FORM_COMPONENT:
        renderer = formComponentRenderer;
        break;
      case STYLE:
        renderer = styleRenderer;
        break;
      default:
        throw new AssertionError(entry.getDescriptor());
    }
    return renderer;
  }

  /**
   * Groups use the action panel whatever their descriptor; other entries choose by descriptor, and
   * an unknown descriptor fails with an AssertionError.
   */
  private BeanPanel<?> modelFor(BeanConfig entry) {
    if (entry instanceof ActionItem) {
      return contentModel.getActionPanel();
    } else {
      BeanPanel<?> model;
      switch (entry.getDescriptor()) {
        case APPLICATION:
          model = contentModel.getApplicationPanel();
          break;
        case SCREEN:
          model = contentModel.getScreenPanel();
          break;
        case ACTION:
          model = contentModel.getActionPanel();
          break;
        case FORM_COMPONENT:
          model = formModel.getEditorComponent();
          break;
        case STYLE:
          model = styleModel.getBeanModelCache();
          break;
        default:
          throw new AssertionError(entry.getDescriptor());
      }
      return model;
    }
  }

}
