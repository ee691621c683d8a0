/*
 * Settings for two kinds of Unix service entry, daemon and agent, held in a sealed hierarchy. Both
 * kinds share an executable and an identifier, and the agent adds arguments and a hide flag.
 * fromElement chooses the subtype from the XML element name and reads it. write adds a child
 * element named after the type, with the shared values first and then the subtype's extras. The
 * same order holds for read and for the HTML summary, whose text values are escaped. The string
 * setters fire a property change before they store the new value.
 */
package com.install4j.config.service;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.ProjectConfig;
import com.install4j.ui.HtmlReport;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jdom2.Element;

/**
 * Common base for the settings of Unix service objects.
 */
public sealed abstract class ServiceConfig extends RootedConfig permits ServiceConfig.DaemonConfig, ServiceConfig.AgentConfig {
    /**
     * Both shared values start as empty strings.
     */
    private String executable = DEFAULT_EXECUTABLE;
    private String identifier = DEFAULT_IDENTIFIER;

    public ServiceConfig(TransformableConfig config) {
        super(config);
    }

    /**
     * Any other element name gives an empty Optional, and nothing is read.
     */
    public static Optional<ServiceConfig> fromElement(Element element, ProjectConfig config) {
        String elementName = element.getName();
        Optional<ServiceConfig> optConfig = switch (elementName) {
            case DaemonConfig.TYPE_NAME -> Optional.of(new DaemonConfig(config));
            case AgentConfig.TYPE_NAME -> Optional.of(new AgentConfig(config));
            default -> Optional.empty();
        };
        // The matched element itself is passed to read, so read receives the daemon or agent
        // element, not its container.
        optConfig.ifPresent(c -> c.read(element));
        return optConfig;
    }

    // region Configuration

    public String getExecutable(boolean runtime) {
        // The stored value goes through resolvePath with the runtime flag; write stores the raw
        // field.
        return resolvePath(executable, runtime);
    }

    public void setExecutable(String executable) {
        // The event fires before the assignment, so a listener that queries this object during the
        // event still sees the old value.
        firePropertyChange(EXECUTABLE_KEY, this.executable, executable);
        this.executable = executable;
    }

    public String getIdentifier(boolean runtime) {
        return resolvePath(identifier, runtime);
    }

    public void setIdentifier(String identifier) {
        firePropertyChange(IDENTIFIER_KEY, this.identifier, identifier);
        this.identifier = identifier;
    }

    // endregion

    // region Write and read

    @Override
    public final void write(Element parent) {
        // The element name comes from the subclass ("daemon" or "agent"), which is how fromElement
        // picks the matching subtype on reading.
        Element element = new Element(getTypeName());
        writeValue(element, IDENTIFIER_KEY, identifier, DEFAULT_IDENTIFIER);
        writeValue(element, EXECUTABLE_KEY, executable, DEFAULT_EXECUTABLE);
        // The subclass hook runs after the shared values, so its values follow them in the
        // element.
        writeExtra(element);
        addChild(element, parent);
    }

    protected abstract String getTypeName();

    protected void writeExtra(Element element) {}

    @Override
    public final void read(Element parent) {
        // The parameter named parent is the service element itself when called from fromElement.
        identifier = readValue(parent, IDENTIFIER_KEY, identifier);
        executable = readValue(parent, EXECUTABLE_KEY, executable);
        // Subclass values are read after the shared fields, mirroring write.
        readExtra(parent);
    }

    protected void readExtra(Element element) {}

    protected boolean isConfigured() {
        return true;
    }

    // endregion

    // region Summary

    public void printSummary(PrintWriter out) {
        // Each row is a two-element array of label and HTML value, in the order collectSummary
        // adds them.
        List<String[]> propertyValues = new ArrayList<>();
        collectSummary(propertyValues);
        HtmlReport.writeTable(out, propertyValues);
    }

    /**
     * Collects the property values displayed in the configuration summary.
     *
     * @param propertyValues the list to which new items should be added
     */
    protected void collectSummary(List<String[]> propertyValues) {
        // Escaped so that user text shows literally in the HTML report.
        propertyValues.add(new String[] { "Executable", StringEscaper.escape(executable) });
        propertyValues.add(new String[] { "Identifier", StringEscaper.escape(identifier) });
    }

    // endregion

    // region Constants

    private static final String EXECUTABLE_KEY = "executable";
    private static final String IDENTIFIER_KEY = "identifier";

    private static final String DEFAULT_EXECUTABLE = "";
    private static final String DEFAULT_IDENTIFIER = "";

    // endregion

    public static final class DaemonConfig extends ServiceConfig {
        /**
         * A compile-time constant, as fromElement's switch case labels require; it is also the
         * element name that write uses.
         */
        public static final String TYPE_NAME = "daemon";

        public DaemonConfig(TransformableConfig config) {
            super(config);
        }

        @Override
        protected String getTypeName() {
            return TYPE_NAME;
        }
    }

    public static final class AgentConfig extends ServiceConfig {
        public static final String TYPE_NAME = "agent";

        private String arguments = DEFAULT_ARGUMENTS;
        /**
         * The agent extras default to empty arguments and hide off.
         */
        private boolean hide = DEFAULT_HIDE;

        public AgentConfig(TransformableConfig config) {
            super(config);
        }

        // region Configuration

        public String getArguments(boolean runtime) {
            return resolvePath(arguments, runtime);
        }

        public void setArguments(String arguments) {
            firePropertyChange(ARGUMENTS_KEY, this.arguments, arguments);
            this.arguments = arguments;
        }

        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            // Unlike the string setters, this one fires no property change event.
            this.hide = hide;
        }

        // endregion

        // region Write and read

        @Override
        protected String getTypeName() {
            return TYPE_NAME;
        }

        @Override
        protected void writeExtra(Element element) {
            // Written after identifier and executable, inside the same agent element.
            writeValue(element, ARGUMENTS_KEY, arguments, DEFAULT_ARGUMENTS);
            writeValue(element, HIDE_KEY, hide, DEFAULT_HIDE);
        }

        @Override
        protected void readExtra(Element element) {
            arguments = readValue(element, ARGUMENTS_KEY, arguments);
            // The hide flag is read as a boolean, while arguments are read as text.
            hide = readBoolean(element, HIDE_KEY, hide);
        }

        // endregion

        // region Summary

        @Override
        protected void collectSummary(List<String[]> propertyValues) {
            super.collectSummary(propertyValues);
            propertyValues.add(new String[] { "Arguments", StringEscaper.escape(arguments) });
            // The hide flag is shown as checkbox HTML, not as escaped text, and the agent rows
            // follow the shared ones.
            propertyValues.add(new String[] { "Hide in Dock", HtmlReport.checkBoxHtml(hide) });
        }

        // endregion

        // region Constants

        private static final String ARGUMENTS_KEY = "arguments";
        private static final String HIDE_KEY = "hide";

        private static final String DEFAULT_ARGUMENTS = "";
        private static final boolean DEFAULT_HIDE = false;

        // endregion
    }

}
