/*
 * Models a process stored as either a "daemon" or an "agent" XML element, holding an executable,
 * an identifier and, for agents, arguments and a hide flag. The sealed hierarchy permits exactly
 * these two subclasses, so fromElement maps element names to them and returns empty for anything
 * else. Writing and reading follow a template: the base class handles identifier and executable,
 * while writeSettings, readSettings and collectDetails are hooks that AgentEntry extends. print
 * turns the collected label-value rows into an HTML table.
 */
package com.install4j.config.entries;

import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.ui.HtmlReport;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jdom2.Element;

public abstract sealed class ProcessEntry extends RootedConfig permits ProcessEntry.DaemonEntry, ProcessEntry.AgentEntry {
    private static final String EXECUTABLE_KEY = "executable";
    private static final String IDENTIFIER_KEY = "identifier";
    private static final String EMPTY_STRING = "";
    private static final String BLANK_STRING = "";

    private String executable = EMPTY_STRING;
    private String identifier = EMPTY_STRING;

    public ProcessEntry(TransformableConfig parentNode) {
        super(parentNode);
    }

    /**
     * Dispatches on the element's own name, so the caller must pass the daemon or agent element
     * itself, not its parent. For example, an element named "agent" yields an AgentEntry already
     * filled from that element, while any other name yields Optional.empty().
     */
    public static Optional<ProcessEntry> fromElement(Element element, ProjectConfig parentNode) {
        Optional<ProcessEntry> result;

        switch (element.getName()) {
            case DaemonEntry.DAEMON -> result = Optional.of(new DaemonEntry(parentNode));
            case AgentEntry.AGENT -> result = Optional.of(new AgentEntry(parentNode));
            default -> result = Optional.empty();
        }

        // readXml runs only when a subclass was chosen; because it is final, both kinds read
        // identifier and executable the same way and differ only through readSettings.
        result.ifPresent(config -> config.readXml(element));

        return result;
    }

    public String getExecutable(boolean resolve) {
        return resolvePath(executable, resolve);
    }

    public void setExecutable(String executable) {
        firePropertyChange(EXECUTABLE_KEY, this.executable, executable);
        this.executable = executable;
    }

    public String getIdentifier(boolean resolve) {
        return resolvePath(identifier, resolve);
    }

    public void setIdentifier(String identifier) {
        firePropertyChange(IDENTIFIER_KEY, this.identifier, identifier);
        this.identifier = identifier;
    }

    /**
     * Unlike readXml, element here is the parent: a new child named by getElementName is built,
     * filled and then attached to it.
     */
    public final void writeXml(Element element) {
        Element processElement = new Element(getElementName());
        writeString(processElement, IDENTIFIER_KEY, identifier, BLANK_STRING);
        writeString(processElement, EXECUTABLE_KEY, executable, BLANK_STRING);
        // Subclass settings go into the new child, after the two common values.
        writeSettings(processElement);
        addChildElement(processElement, element);
    }

    public final void readXml(Element element) {
        identifier = readString(element, IDENTIFIER_KEY, identifier);
        executable = readString(element, EXECUTABLE_KEY, executable);

        readSettings(element);
    }

    protected boolean isRequired() {
        return true;
    }

    /**
     * The name returned here must match the names fromElement switches on, or saved entries will
     * not load back.
     */
    protected abstract String getElementName();
    protected void writeSettings(Element element) {
    }

    protected void readSettings(Element element) {
    }

    /**
     * Rows are collected first, so subclasses can append their own through collectDetails before
     * the table is written.
     */
    public void print(PrintWriter out) {
        List<String[]> details = new ArrayList<>();
        collectDetails(details);
        HtmlReport.writeTable(out, details);
    }

    protected void collectDetails(List<String[]> details) {
        // Values are HTML-escaped because the rows end up in an HTML table; the raw unresolved
        // strings are shown, not resolvePath results.
        details.add(new String[]{"Executable", StringEscaper.escape(executable)});
        details.add(new String[]{"Identifier", StringEscaper.escape(identifier)});
    }

    /**
     * Adds nothing beyond its element name; its settings hooks stay empty.
     */
    public static final class DaemonEntry extends ProcessEntry {
        public static final String DAEMON = "daemon";

        public DaemonEntry(TransformableConfig parentNode) {
            super(parentNode);
        }

        @Override
        protected String getElementName() {
            return DAEMON;
        }
    }

    public static final class AgentEntry extends ProcessEntry {
        public static final String AGENT = "agent";
        private static final String ARGUMENTS_KEY = "arguments";
        private static final String HIDE_KEY = "hide";

        private static final String EMPTY_ARGUMENTS = "";

        private static final boolean DEFAULT_HIDE = false;

        /**
         * Like the base paths, this is resolved on request through resolvePath.
         */
        private String arguments = EMPTY_ARGUMENTS;
        private boolean hide = DEFAULT_HIDE;

        public AgentEntry(TransformableConfig parentNode) {
            super(parentNode);
        }

        public String getArguments(boolean resolve) {
            return resolvePath(arguments, resolve);
        }

        public void setArguments(String arguments) {
            firePropertyChange(ARGUMENTS_KEY, this.arguments, arguments);
            this.arguments = arguments;
        }

        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            firePropertyChange(HIDE_KEY, this.hide, hide);
            this.hide = hide;
        }

        @Override
        protected String getElementName() {
            return AGENT;
        }

        @Override
        protected void writeSettings(Element element) {
            // Written into the child element that the base writeXml created, after identifier and
            // executable.
            writeString(element, ARGUMENTS_KEY, arguments, EMPTY_ARGUMENTS);
            writeBoolean(element, HIDE_KEY, hide, DEFAULT_HIDE);
        }

        @Override
        protected void readSettings(Element element) {
            arguments = readString(element, ARGUMENTS_KEY, arguments);
            hide = readBoolean(element, HIDE_KEY, hide);
        }

        @Override
        protected void collectDetails(List<String[]> details) {
            super.collectDetails(details);

            // Agent rows follow the base rows; hide is shown as checkbox HTML rather than as
            // escaped text.
            details.add(new String[]{"Arguments", StringEscaper.escape(arguments)});
            details.add(new String[]{"Hide in Dock", HtmlReport.checkBoxHtml(hide)});
        }
    }
}
