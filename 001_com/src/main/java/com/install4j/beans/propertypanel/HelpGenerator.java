/*
 * Generates XML help-topic pages for a language list, three variable lists, three bean catalogs
 * and a series of property panels, each written as a fixed-name file in the working directory.
 * main opens the application and then runs the four page writers in sequence; any exception stops
 * the run, including the RuntimeException from validateHtml, so one bad description aborts all
 * later pages. Every page is framed by writeHeader and writeFooter. Each description goes through
 * validateHtml before it is printed raw. Panel pages return their full property lists, so later
 * pages can leave out properties already covered by a base page.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.registry.LeafNode;
import com.welneria.internal.gui.registry.RegistryNode;
import com.welneria.internal.gui.registry.RootNode;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.ObjectCopier;
import com.melmedor.config.BundleCache;
import com.install4j.Install4JApplication;
import com.install4j.actionbeans.ActionBeanIcons;
import com.install4j.actionbeans.ActionExecutionProperties;
import com.install4j.api.beaninfo.EnumerationMapEntry;
import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.install4j.beans.chooser.BeanNode;
import com.install4j.beans.chooser.BeanTreeBuilder;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.variables.ValueContext;
import com.install4j.editor.application.InstallerApplicationEditor;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.formcomponents.FormComponentItem;
import com.install4j.formcomponents.FormComponentNode;
import com.install4j.formcomponents.FormComponentProperties;
import com.install4j.formcomponents.FormComponentsPanel2;
import com.install4j.gui.screens.ScreenBeanInfo;
import com.install4j.gui.screens.ScreenNodeRenderer;
import com.install4j.runtime.beans.actions.control.RunScriptAction;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.beans.applications.InstallerApplication;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.formcomponents.TextfieldComponent;
import com.install4j.runtime.beans.groups.ActionGroup;
import com.install4j.runtime.beans.groups.HorizontalFormComponentGroup;
import com.install4j.runtime.beans.groups.ScreenGroup;
import com.install4j.runtime.beans.groups.VerticalFormComponentGroup;
import com.install4j.runtime.beans.mappers.DefaultEnumerationMapper;
import com.install4j.runtime.beans.screens.FormScreen;
import com.install4j.runtime.beans.styles.FormStyle;
import com.jidesoft.grid.Property;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom2.JDOMException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class HelpGenerator {
    /**
     * Optional bean-descriptor attribute read by writeBeanEntry; when present, its HTML is
     * validated and printed after the short description inside the same indented block.
     */
    public static final String EXTRA_HELP_KEY = "extraHelp";
    /**
     * Two numeric non-breaking-space references, placed between an icon image and the bold title;
     * numeric references are valid XML without any entity declaration.
     */
    private static final String INDENT_ENTITIES = "&#160;&#160;";
    /**
     * The only element names validateHtml accepts inside a description, apart from the single
     * wrapping html element it adds itself.
     */
    private static final Set<String> ALLOWED_TAGS;

    static {
        ALLOWED_TAGS = Set.of("a", "b", "p", "tt", "br", "ul", "ol", "li");
    }

    /**
     * Install4JApplication.openAndStart runs before any page is written, and the page groups
     * follow in a fixed order. An IOException or a validation failure in one group leaves the
     * later groups unwritten.
     */
    public static void main(String[] args) throws IOException, JDOMException {
        Install4JApplication.openAndStart((File) null);
        HelpGenerator.writeLanguagesPage();
        HelpGenerator.writeVariablePages();
        HelpGenerator.writeBeanPages();
        HelpGenerator.writeInstallerPages();

    }

    /**
     * One li per language, in the order BundleCache returns them, each showing the language name
     * followed by its code in brackets.
     */
    private static void writeLanguagesPage() throws IOException {
        PrintWriter writer;
        writer = new PrintWriter("languages.xml", StandardCharsets.ISO_8859_1);
        HelpGenerator.writeHeader(writer);
        writer.println("<ul>");
        for (BundleCache.LanguageInfo languageInfo : BundleCache.getInstance().getLanguages()) {
            writer.print("<li>");
            writer.print(languageInfo.getName());
            writer.print(" [");
            writer.print(languageInfo.getCode());
            writer.print("]");
            writer.print("</li>");
        }
        writer.println("</ul>");
        HelpGenerator.writeFooter(writer);
        writer.close();
    }

    /**
     * Each variable list goes to its own file through writeVariablePage.
     */
    private static void writeVariablePages() throws IOException {
        HelpGenerator.writeVariablePage(ProjectConfig2.COMPILER_VARIABLES, "compilerVariables.xml");
        HelpGenerator.writeVariablePage(ProjectConfig2.LAUNCHER_VARIABLES, "launcherVariables.xml");
        HelpGenerator.writeVariablePage(ProjectConfig2.INSTALLER_VARIABLES, "installerVariables.xml");
    }

    /**
     * Each catalog is built from a manifest resource and the matching resource bundles. The icon
     * holder supplies the fallback icon for beans whose descriptor has no icon16x16 value.
     */
    private static void writeBeanPages() throws IOException {
        HelpGenerator.writeBeanPage("/com/install4j/gui/views/installer/beaninfos/screens.mf", ConfigType.SCREEN.getResourceBundles(), "screens.xml", ScreenNodeRenderer.SCREEN_ICON);
        HelpGenerator.writeBeanPage("/com/install4j/gui/views/installer/beaninfos/actions.mf", ConfigType.ACTION.getResourceBundles(), "actions.xml", ActionBeanIcons.ACTION_ICON);
        HelpGenerator.writeBeanPage("/com/install4j/gui/views/installer/beaninfos/formcomponents.mf", ConfigType.FORM_COMPONENT.getResourceBundles(), "formComponents.xml", FormComponentItem.ICON);
    }

    /**
     * One editor instance is re-initialised with a different bean before each page, so the order
     * of the calls matters. The list returned by one page is passed as hideAllOf to the next. For
     * example, applicationWithPathProperties.xml omits every property listed by the modeless
     * application panel. installerProperties.xml and customApplicationProperties.xml both omit
     * every property the with-path panel listed.
     */
    private static void writeInstallerPages() throws IOException, JDOMException {
        ProjectConfig projectConfig = ProjectConfig.loadProject((String) null);

        ScreensAndActionsStep screensAndActionsStep = new ScreensAndActionsStep(null, false);

        InstallerApplicationEditor applicationEditor = screensAndActionsStep.getApplicationPanel();
        applicationEditor.initBean(new ApplicationConfig(projectConfig, new ApplicationModeless()));
        List<Property> applicationProperties = HelpGenerator.writePanelPage(applicationEditor, "applicationProperties.xml");
        applicationEditor.initBean(new ApplicationConfig(projectConfig, new ApplicationWithPathMode()));
        List<Property> applicationWithPath = HelpGenerator.writePanelPage(applicationEditor, "applicationWithPathProperties.xml", applicationProperties);
        applicationEditor.initBean(new ApplicationConfig(projectConfig, new InstallerApplication()));
        HelpGenerator.writePanelPage(applicationEditor, "installerProperties.xml", applicationWithPath);
        applicationEditor.initBean(new ApplicationConfig(projectConfig, new CustomApplication()));
        HelpGenerator.writePanelPage(applicationEditor, "customApplicationProperties.xml", applicationWithPath);

        // Screen and action pages come from writeTopLevelPage, which lists only StyleProperty rows
        // and their StyleProperty children.
        ScreenBeanInfo screenBeanInfo = screensAndActionsStep.getScreenPanel();
        screenBeanInfo.initBean(new BeanScreenConfig(projectConfig, new FormScreen()));
        HelpGenerator.writeTopLevelPage(screenBeanInfo, "screenProperties.xml");

        ActionExecutionProperties actionExecutionProperties = screensAndActionsStep.getActionPanel();
        actionExecutionProperties.initBean(new ActionConfig(projectConfig, new RunScriptAction()));
        HelpGenerator.writeTopLevelPage(actionExecutionProperties, "actionProperties.xml");

        FormComponentsPanel2 formComponentsPanel = new FormComponentsPanel2(null, null);
        FormComponentProperties formComponentProperties = formComponentsPanel.getEditorComponent();
        formComponentProperties.initBean(new FormComponentConfig(projectConfig, new TextfieldComponent()));
        HelpGenerator.writeTopLevelPage(formComponentProperties, "formComponentProperties.xml");

        // Form style properties come straight from the bean info's descriptors, sorted by
        // PropertyComparator, rather than from an editor panel.
        HelpGenerator.writeBeanProperties(new StyleConfig(projectConfig, new FormStyle()), "formStyleProperties.xml");

        // The cast requires the step's group editor to be a GroupStyleOptions; the action group
        // page then hides every property the screen group page listed.
        GroupStyleOptions groupStyleOptions = (GroupStyleOptions) screensAndActionsStep.getGroupEditor();
        groupStyleOptions.initBean(new GroupConfig(projectConfig, new ScreenGroup()));
        List<Property> groupProperties = HelpGenerator.writePanelPage(groupStyleOptions, "controlFlowGroupProperties.xml");
        groupStyleOptions.initBean(new GroupConfig(projectConfig, new ActionGroup()));
        HelpGenerator.writePanelPage(groupStyleOptions, "actionGroupProperties.xml", groupProperties);

        // The generic layout group page is the base for both the vertical and the horizontal group
        // pages, which hide all of its properties.
        FormComponentNode formComponentNode = formComponentsPanel.getFormComponentNode();
        formComponentNode.initBean(new GroupConfig(projectConfig, new VerticalGroup()));
        List<Property> layoutGroupProperties = HelpGenerator.writePanelPage(formComponentNode, "layoutGroupProperties.xml");

        formComponentNode.initBean(new GroupConfig(projectConfig, new VerticalFormComponentGroup()));
        HelpGenerator.writePanelPage(formComponentNode, "verticalLayoutGroupProperties.xml", layoutGroupProperties);
        formComponentNode.initBean(new GroupConfig(projectConfig, new HorizontalFormComponentGroup()));
        HelpGenerator.writePanelPage(formComponentNode, "horizontalLayoutGroupProperties.xml", layoutGroupProperties);
    }

    /**
     * With an empty hide list, the noneMatch test is true for every property, so nothing is
     * filtered out.
     */
    private static List<Property> writePanelPage(BeanPanel<?> beanPanel, String page) throws IOException {
        return HelpGenerator.writePanelPage(beanPanel, page, Collections.emptyList());
    }

    /**
     * initBean is called again with the panel's current bean before getProperties is read. A
     * property is dropped when any entry in hideAllOf has an equal name. The unfiltered list is
     * returned, so a page chained after this one hides everything this panel has, not just what it
     * printed. Example: with hideAllOf holding "name" and a panel listing "name" and "executable",
     * the page shows only "executable" but the method returns both.
     */
    private static List<Property> writePanelPage(BeanPanel<?> beanPanel, String page, List<Property> hideAllOf) throws IOException {
        beanPanel.initBean(beanPanel.getBean());
        List<Property> properties = beanPanel.getProperties();
        List<Property> filteredProperties = properties.stream().filter(p -> hideAllOf.stream().noneMatch(q -> q.getName().equals(p.getName()))).collect(Collectors.toList());
        HelpGenerator.writeToFile(page, writer -> HelpGenerator.writeProperties(writer, filteredProperties, false));
        return properties;
    }

    /**
     * The panel fills an empty list through onPropertiesLoaded. Passing skipChildren as true makes
     * writeProperties keep only StyleProperty rows and walk their children.
     */
    private static void writeTopLevelPage(BeanPanel<?> beanPanel, String page) throws IOException {
        List<Property> properties = new ArrayList<>();
        beanPanel.onPropertiesLoaded(properties);
        HelpGenerator.writeToFile(page, writer -> HelpGenerator.writeProperties(writer, properties, true));
    }

    private static void writeBeanProperties(BeanConfig bean, String page) throws IOException {
        HelpGenerator.writeToFile(page, writer -> HelpGenerator.writeSortedProperties(writer, bean.getBeanInfo().getPropertyDescriptors()));
    }

    /**
     * Wraps whatever writerAction prints in the page header, a ul element and the footer. Callers
     * therefore only emit li entries.
     */
    private static void writeToFile(String file, WriterAction writerAction) throws IOException {
        PrintWriter writer;
        writer = new PrintWriter(file, StandardCharsets.ISO_8859_1);
        HelpGenerator.writeHeader(writer);
        writer.println("<ul>");
        writerAction.invoke(writer);
        writer.println("</ul>");
        HelpGenerator.writeFooter(writer);
        writer.close();
    }

    /**
     * Each li carries the variable name in its title attribute, with the escaped type string in
     * brackets after it. For example, name foo with type java.lang.String gives the title "foo
     * [java.lang.String]". The description is validated and written as the li body.
     */
    private static void writeVariablePage(List<? extends ValueContext> variables, String file) throws IOException {
        PrintWriter writer;
        writer = new PrintWriter(file, StandardCharsets.ISO_8859_1);
        HelpGenerator.writeHeader(writer);
        writer.println("<ul>");
        for (ValueContext variableDescriptor : variables) {
            writer.print("<li title=\"");
            writer.print(variableDescriptor.getName());
            String variableTypeString = variableDescriptor.getTypeString();
            // An empty type string leaves the title as the bare name, with no brackets.
            if (!variableTypeString.isEmpty()) {
                writer.print(" [");
                writer.print(StringEscaper.escape(variableTypeString, false, true));
                writer.print("]");
            }
            writer.println("\">");
            HelpGenerator.writeHtmlText(writer, variableDescriptor.getDescription());
            writer.println();
            writer.print("</li>");
        }
        writer.println("</ul>");
        HelpGenerator.writeFooter(writer);
        writer.close();
    }

    /**
     * Only the root's direct children are visited. A LeafNode acts as a category: it gets a
     * heading and then one entry per child, each cast to BeanNode. A LeafNode with no children is
     * skipped entirely, heading included. A BeanNode directly under the root is written without a
     * heading. Any other node type is ignored. Unlike writeToFile, no ul wrapper is written here.
     */
    private static void writeBeanPage(String manifest, String[] resourceBundles, String page, BeanIconHolder beanIconHolder) throws IOException {
        PrintWriter writer;
        writer = new PrintWriter(page, StandardCharsets.ISO_8859_1);
        HelpGenerator.writeHeader(writer);

        BeanTreeBuilder beanTreeBuilder = new BeanTreeBuilder(manifest, resourceBundles, null);
        RootNode rootNode = (RootNode) beanTreeBuilder.getRoot();

        int childCount = rootNode.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RegistryNode registryNode = (RegistryNode) rootNode.getChildAt(i);
            if (registryNode instanceof LeafNode leafNode) {
                int grandChildCount = leafNode.getChildCount();
                if (grandChildCount != 0) {
                    HelpGenerator.writeCategory(writer, leafNode);

                    for (int j = 0; j < grandChildCount; j++) {
                        HelpGenerator.writeBeanEntry(writer, (BeanNode) leafNode.getChildAt(j), beanIconHolder);
                    }
                }
            } else if (registryNode instanceof BeanNode beanNode) {
                HelpGenerator.writeBeanEntry(writer, beanNode, beanIconHolder);
            }
        }
        HelpGenerator.writeFooter(writer);
        writer.close();
    }

    /**
     * The declared ISO-8859-1 encoding matches the charset every PrintWriter in this class is
     * opened with. The title is the fixed text "Template" on every page.
     */
    private static void writeHeader(PrintWriter writer) {
        writer.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
        writer.println("<!DOCTYPE helptopic PUBLIC \"urn:vendor.example:help:helptopic\" \"http://www.vendor.example/dtd/helptopic.dtd\">");
        writer.println("<helptopic>");
        writer.println("<title>Template</title>");
        writer.println("<body>");
    }

    private static void writeFooter(PrintWriter writer) {
        writer.println("</body>");
        writer.println("</helptopic>");
    }

    /**
     * The folder icon's copyFrom directory starts with the projectRootDir system property, or an
     * empty string when it is unset, leaving a path relative to the working directory. The label
     * is leafNode.toString().
     */
    private static void writeCategory(PrintWriter writer, LeafNode leafNode) {
        writer.print("<p padding-top=\"16px\" padding-bottom=\"8px\" pdf-padding-top=\"10pt\" pdf-padding-bottom=\"5pt\">");
        writer.print("<image src=\"folder_closed.svg\" copyFrom=\"" + System.getProperty("projectRootDir", "") + "../ejt/modules/swing/resources/com/welneria/framework/gui/svg/\"/>");
        writer.print(INDENT_ENTITIES);
        writer.print("<b>");
        writer.print("Category: ");
        writer.print(leafNode.toString());
        writer.print("</b>");
        writer.println("</p>");
    }

    /**
     * The icon comes from the descriptor's icon16x16 attribute, falling back to the holder's small
     * icon, and only its file name is written. The display name is escaped, while the short
     * description and optional extra help are validated and written raw. Property descriptors are
     * validated but not written, so one bad property description fails the whole catalog page.
     */
    private static void writeBeanEntry(PrintWriter printWriter, BeanNode beanNode, BeanIconHolder beanIconHolder) {
        BeanInfo beanInfo = beanNode.getBeanInfo();
        BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
        printWriter.println();
        Icon2 icon = ObjectCopier.getValue(beanDescriptor, "icon16x16", (Icon2) beanIconHolder.small(), Icon2.class);
        printWriter.print("<p>");
        printWriter.print("<image src=\"");
        printWriter.print(icon.getFileName());
        printWriter.print("\" copyFrom=\"" + System.getProperty("projectRootDir", "") + "modules/install4j/resources/com/install4j/svg/\"/>");
        printWriter.print(INDENT_ENTITIES);
        printWriter.print("<b>");
        printWriter.print(StringEscaper.escape(beanDescriptor.getDisplayName(), false, false));
        printWriter.print("</b>");
        printWriter.println("</p>");
        printWriter.println("<div padding-left=\"24px\" padding-bottom=\"8px\" pdf-padding-left=\"16pt\" pdf-padding-bottom=\"5pt\">");
        HelpGenerator.writeHtmlText(printWriter, beanDescriptor.getShortDescription());

        // When the attribute is absent, nothing beyond the short description is written.
        String extraHelp = ObjectCopier.getValue(beanDescriptor, EXTRA_HELP_KEY, null, String.class);
        if (extraHelp != null) {
            HelpGenerator.writeHtmlText(printWriter, extraHelp);
        }

        printWriter.println("</div>");
        printWriter.println("<br/>");
        PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            HelpGenerator.validateHtml(propertyDescriptor.getShortDescription());
        }
    }

    /**
     * Sorts a copy of the array and writes in that order. The full array is passed along so each
     * entry can resolve its parent by name.
     */
    private static void writeSortedProperties(PrintWriter writer, PropertyDescriptor[] propertyDescriptors) {
        PropertyComparator propertyComparator = new PropertyComparator(propertyDescriptors);
        List<PropertyDescriptor> propertyDescriptorList = new ArrayList<>(Arrays.asList(propertyDescriptors));
        propertyDescriptorList.sort(propertyComparator);
        for (PropertyDescriptor descriptor : propertyDescriptorList) {
            HelpGenerator.writeProperty(writer, descriptor, propertyDescriptors);
        }
    }

    /**
     * Category rows and names starting with the external-parametrization prefix are always
     * skipped. With skipChildren false, every other entry in the given list is written. With true,
     * only StyleProperty entries are written, and their children are visited recursively under the
     * same rule. The title holds the display name plus the escaped category in brackets when the
     * category is non-empty.
     */
    private static void writeProperties(PrintWriter writer, List<Property> properties, boolean skipChildren) {
        for (Property property : properties) {
            if ((!skipChildren || property instanceof StyleProperty) && !property.isCategoryRow() && !property.getName().startsWith("__install4j$externalParametrizationEnabled#")) {
                writer.print("<li title=\"");
                writer.print(StringEscaper.escape(property.getDisplayName(), false, true));
                String category = property.getCategory();
                if (category != null && !category.isEmpty()) {
                    writer.print(" [" + StringEscaper.escape(category, false, true) + "]");
                }
                writer.print("\">");
                HelpGenerator.writeHtmlText(writer, property.getDescription());
                // A visibility note is added only when the row's parent is itself a Property.
                if (property.getParent() instanceof Property parentProperty) {
                    HelpGenerator.writeVisibilityNote(writer, parentProperty.getDisplayName(), parentProperty.getType(), BeanPanel.findVisibilityDiscriminator(property, (Map)null));
                }
                writer.println("</li>");
                // Children are visited only on the skipChildren path; otherwise just the entries
                // of the given list are written.
                if (skipChildren && property.hasChildren()) {
                    HelpGenerator.writeProperties(writer, property.getChildren(), true);
                }
            }
        }
    }

    /**
     * A boolean or Boolean parent gives the "selected" wording. Any other parent type needs a
     * discriminator: every enumeration entry of the parent type is tested with isVisible, and the
     * names of the visible ones are collected. For example, entries A, B and C with only B visible
     * give set to "B", while A and C visible give set to one of [A, C] in List.toString form. No
     * visible entries, or a null discriminator on a non-boolean parent, writes no note.
     */
    private static void writeVisibilityNote(PrintWriter writer, String parentPropertyName, Class<?> parentPropertyType, VisibilityDiscriminator visibilityDiscriminator) {
        String prefix = "<p>This property is only visible if \"" + parentPropertyName + "\" is ";
        String postfix = ".</p>";
        if (parentPropertyType == Boolean.TYPE || parentPropertyType == Boolean.class) {
            writer.print(prefix + "selected" + postfix);
        } else if (visibilityDiscriminator != null) {
            DefaultEnumerationMapper mapper = new DefaultEnumerationMapper(parentPropertyType, null);
            List<String> selectedKeys = new ArrayList<>();
            for (EnumerationMapEntry entry : mapper.getEnumerationMapEntries()) {
                if (visibilityDiscriminator.isVisible(null, entry.getObject())) {
                    selectedKeys.add(entry.getName());
                }
            }
            int selectedCount = selectedKeys.size();
            if (selectedCount == 1) {
                writer.print(prefix + "set to \"" + selectedKeys.getFirst() + "\"" + postfix);
            } else if (selectedCount > 1) {
                writer.print(prefix + "set to one of " + selectedKeys + postfix);
            }
        }
    }

    /**
     * Validation runs before printing, so an invalid string throws before any part of it reaches
     * the file.
     */
    private static void writeHtmlText(PrintWriter writer, String s) {
        HelpGenerator.validateHtml(s);
        writer.println(s);
    }

    /**
     * The fragment is wrapped in an html element so plain text and several sibling elements parse
     * as one document. Only the outermost html element is accepted; a nested html element is
     * rejected. Because no DTD is loaded, only XML's predefined and numeric entities parse, and an
     * entity such as &nbsp; fails.
     */
    private static void validateHtml(String s) {
        // A new factory and parser are created for every call.
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser parser = saxParserFactory.newSAXParser();
            DefaultHandler handler = new DefaultHandler() {
                // Becomes true at the first html element, which is the wrapper added below; any
                // later html element falls through to the allowed-tags check.
                boolean inHtml;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    if (!inHtml && qName.equals("html")) {
                        inHtml = true;
                    } else if (!ALLOWED_TAGS.contains(qName)) {
                        throw new SAXException("Disallowed tag \"" + qName + "\"");
                    }
                }

                // DefaultHandler ignores recoverable errors by default, so rethrowing here makes
                // them fail validation too; fatal errors already throw.
                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            };
            // String concatenation turns a null s into the text null, which parses as plain text.
            parser.parse(new InputSource(new StringReader("<html>" + s + "</html>")), handler);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " for " + s);
        }
    }

    /**
     * A display name that is blank after trimming skips the property entirely, so no li is written
     * for it.
     */
    private static void writeProperty(PrintWriter writer, PropertyDescriptor propertyDescriptor, PropertyDescriptor[] allProperties) {
        String displayName = propertyDescriptor.getDisplayName();
        if (displayName.trim().isEmpty()) {
            return;
        }
        writer.print("<li title=\"");
        writer.print(StringEscaper.escape(displayName, false, true));
        String category = ObjectCopier.getString((FeatureDescriptor) propertyDescriptor, "propertyCategory", (String)null);
        // Only a null category leaves out the brackets; an empty string still prints them.
        if (category != null) {
            writer.print(" [" + StringEscaper.escape(category, false, true) + "]");
        }
        writer.print("\">");
        String shortDescription = propertyDescriptor.getShortDescription();
        HelpGenerator.writeHtmlText(writer, shortDescription);
        String parentPropertyName = ObjectCopier.getValue(propertyDescriptor, "parentProperty", null, String.class);
        // The parent is resolved by name among all descriptors of the bean. When it cannot be
        // found, no visibility note is written.
        if (parentPropertyName != null) {
            PropertyDescriptor parentProperty = HelpGenerator.findProperty(parentPropertyName, allProperties);
            if (parentProperty != null) {
                VisibilityDiscriminator visibilityDiscriminator = ObjectCopier.getValue(propertyDescriptor, "visibilityDiscriminator", null, VisibilityDiscriminator.class);
                HelpGenerator.writeVisibilityNote(writer, parentProperty.getDisplayName(), parentProperty.getPropertyType(), visibilityDiscriminator);
            }
        }
        writer.println("</li>");
    }

    /**
     * Linear search that returns the first descriptor whose getName equals propertyName, or null
     * when none does.
     */
    public static PropertyDescriptor findProperty(String propertyName, PropertyDescriptor[] propertyDescriptors) {
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            if (propertyDescriptor.getName().equals(propertyName)) {
                return propertyDescriptor;
            }
        }
        return null;
    }

    /**
     * Body callback for writeToFile; it may not throw checked exceptions.
     */
    @FunctionalInterface
    interface WriterAction {
        void invoke(PrintWriter writer);
    }

    /**
     * Orders properties by the category of their topmost parent, then by sortKey (0 when none is
     * set).
     */
    private static class PropertyComparator implements Comparator {
        /**
         * The full descriptor array, used to resolve parent names when finding a property's
         * category.
         */
        private PropertyDescriptor[] propertyDescriptors;

        public PropertyComparator(PropertyDescriptor[] propertyDescriptors) {
            this.propertyDescriptors = propertyDescriptors;
        }

        /**
         * Example: categories "Appearance" and "Configuration" compare negative on the category
         * alone. Within one category, sort keys 3 and 5 give 3 - 5 = -2.
         */
        public int compareDescriptors(PropertyDescriptor p1, PropertyDescriptor p2) {
            int compare = getCategory(p1).compareTo(getCategory(p2));
            if (compare != 0) {
                return compare;
            }
            return getSortKey(p1) - getSortKey(p2);
        }

        /**
         * Returns 0 when the descriptor has no sortKey attribute.
         */
        private Integer getSortKey(PropertyDescriptor descriptor) {
            return ObjectCopier.getValue(descriptor, "sortKey", 0, Integer.class);
        }

        private String getCategory(PropertyDescriptor d) {
            PropertyDescriptor descriptor = d;
            // a child property takes the category of its topmost parent
            while (true) {
                // Follows parentProperty names upward until a descriptor has none; that
                // descriptor's category is used.
                String parentName = getParentName(descriptor);
                if (parentName != null) {
                    PropertyDescriptor parentProp = HelpGenerator.findProperty(getParentName(descriptor), propertyDescriptors);
                    descriptor = parentProp;
                } else {
                    break;
                }
            }
            String category = ObjectCopier.getString((FeatureDescriptor) descriptor, "propertyCategory", (String)null);
            // A descriptor without a propertyCategory attribute falls into "Configuration".
            return category != null ? category : "Configuration";
        }

        private String getParentName(PropertyDescriptor df) {
            return ObjectCopier.getValue(df, "parentProperty", null, String.class);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator, so both arguments are cast; the comparator is only used on
            // PropertyDescriptor lists here.
            return compareDescriptors((PropertyDescriptor)o1, (PropertyDescriptor)o2);
        }
    }
}
