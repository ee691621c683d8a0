/*
 * Wizard page with welcome, update-check, invocation-options and code-snippet sections that builds
 * Java source for calling the custom installer application. createSections registers the section
 * ids and titles. initializeSections creates one page per section and adds it as a child.
 * showSection refreshes the page whose id is being shown. generateCode reads the options and
 * update-check pages and the application's displayed id from the frame, so it can only run after
 * initializeSections has created those pages.
 */
package com.install4j.integration.launcher;

import com.welneria.internal.wizard.NavigationPage;
import com.welneria.internal.wizard.SectionListener;
import com.install4j.ui.MainFrame;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.integration.launcher.sections.CodeSnippetPage;
import com.install4j.integration.launcher.sections.OptionsPage;
import com.install4j.integration.launcher.sections.UpdateSchedulePage;
import com.install4j.integration.launcher.sections.WelcomePage;

import java.util.Iterator;
import java.util.List;

public class JavaCallPage extends NavigationPage implements SectionListener  {
    /**
     * Text for one indentation level. appendLine repeats it once per level, so level 2 gives eight
     * spaces.
     */
    private static final String indent = "    ";
    private static final String welcomeId = "welcome";
    private static final String updateCheckId = "updateCheck";
    private static final String optionsId = "options";
    private static final String codeSnippetId = "codeSnippet";

    private MainFrame frame;
    private WelcomePage welcomeSection;
    private UpdateSchedulePage updateCheckSection;
    private OptionsPage optionsSection;
    private CodeSnippetPage codeSnippetSection;

    public JavaCallPage(MainFrame frame) {
        // No parent is passed to the superclass; the second argument is the wizard title.
        super(null, "Call Custom Installer Application From Java Code");
        this.frame = frame;
    }

    @Override
    protected void createSections() {
        addSection(welcomeId, "Welcome");
        addSection(updateCheckId, "Update check");
        addSection(optionsId, "Invocation options");
        addSection(codeSnippetId, "Code snippet");
    }

    @Override
    protected void initializeSections() {
        // The superclass runs first, and then the section pages are created in the same order as
        // the ids in createSections.
        super.initializeSections();
        welcomeSection = new WelcomePage(this);
        updateCheckSection = new UpdateSchedulePage(this);
        optionsSection = new OptionsPage(this);
        codeSnippetSection = new CodeSnippetPage(this);

        addChild(welcomeSection);
        addChild(updateCheckSection);
        addChild(optionsSection);
        addChild(codeSnippetSection);
    }

    /**
     * Builds the snippet line by line, with the int indent counting nesting levels. Example with a
     * new process, no update check, null arguments and no callbacks: the import lines, a blank
     * line, "try {", "    ApplicationLauncher.launchApplication("<id>", null, false, null);", then
     * the catch block and a trailing newline. In the in-process case there is no try, so the
     * decrement at the end drops indent to -1, which appendLine clamps to 0.
     */
    public String generateCode() {
        StringBuilder codeSnippet = new StringBuilder();

        boolean launchInNewProcess = optionsSection.isLaunchInNewProcess();
        int indent = 0;
        // The IOException import is only needed for the try/catch that is emitted when the launch
        // runs in a new process.
        if (launchInNewProcess) {
            appendLine(codeSnippet, indent);
            codeSnippet.append("import java.io.IOException;");
        }

        appendLine(codeSnippet, indent);
        codeSnippet.append("import com.install4j.api.launcher.ApplicationLauncher;");
        boolean invocationRequired = updateCheckSection.isInvocationRequired();
        if (invocationRequired) {
            appendLine(codeSnippet, indent);
            codeSnippet.append("import com.install4j.api.update.UpdateScheduleRegistry;");
        }
        // Two breaks leave one blank line after the imports; the next statement starts on the line
        // the second break opened.
        appendLine(codeSnippet, indent);
        appendLine(codeSnippet, indent);

        if (launchInNewProcess) {
            codeSnippet.append("try {");
            indent++;
        }

        if (invocationRequired) {
            appendLine(codeSnippet, indent);
            codeSnippet.append("if (UpdateScheduleRegistry.checkAndReset()) {");
            indent++;
        }

        appendLine(codeSnippet, indent);

        if (launchInNewProcess) {
            codeSnippet.append("ApplicationLauncher.launchApplication(\"");
        } else {
            codeSnippet.append("// This will return immediately if you call it from the EDT,");
            appendLine(codeSnippet, indent);
            codeSnippet.append("// otherwise it will block until the installer application exits");
            appendLine(codeSnippet, indent);
            codeSnippet.append("ApplicationLauncher.launchApplicationInProcess(\"");
        }
        codeSnippet.append(frame.getModule(ScreensAndActionsStep.class).getApplication().getDisplayedId());

        codeSnippet.append("\", ");
        List<String> commandLineArgs = optionsSection.getCommandLineArgs();
        // A null list becomes the literal null, while an empty list becomes "new String[] {}".
        if (commandLineArgs != null) {
            codeSnippet.append("new String[] {");
            Iterator<String> iterator = commandLineArgs.iterator();
            boolean first = true;
            while (iterator.hasNext()) {
                String commandLineArg = iterator.next();

                if (!first) {
                    codeSnippet.append(", ");
                } else {
                    first = false;
                }

                codeSnippet.append("\"");
                // Backslashes are doubled before quotes are escaped, so the backslash added before
                // a quote is not doubled again. For example, a"b\c becomes a\"b\\c inside the
                // generated string literal.
                codeSnippet.append(commandLineArg.replace("\\", "\\\\").replace("\"", "\\\""));
                codeSnippet.append("\"");
            }
            codeSnippet.append("}");
        } else {
            codeSnippet.append("null");
        }

        codeSnippet.append(", ");
        if (launchInNewProcess) {
            // Only the new-process launch call takes the blocking flag argument.
            codeSnippet.append(optionsSection.isBlockUntilComplete() ? "true" : "false");
            codeSnippet.append(", ");
        }

        boolean callbackRequired = optionsSection.isNotifyOnExit() || optionsSection.isNotifyOnShutdown();
        if (callbackRequired) {
            codeSnippet.append("new ApplicationLauncher.Callback() {");
            // Two levels are added: the callback's methods sit one level deeper than the anonymous
            // class body. The two decrements below bring indent back to its value before this
            // block.
            indent += 2;
            appendLine(codeSnippet, indent);
            codeSnippet.append("public void exited(int exitValue) {");
            if (optionsSection.isNotifyOnExit()) {
                // appendTodo indents its line one level further than the method header.
                appendTodo(codeSnippet, indent);
            }
            appendLine(codeSnippet, indent); codeSnippet.append("}");
            appendLine(codeSnippet, indent);
            appendLine(codeSnippet, indent);
            codeSnippet.append("public void prepareShutdown() {");
            if (optionsSection.isNotifyOnShutdown()) {
                appendTodo(codeSnippet, indent);
            }
            appendLine(codeSnippet, indent); codeSnippet.append("}");
            indent--;
            appendLine(codeSnippet, indent);
            codeSnippet.append("}");
            indent--;
        } else {
            codeSnippet.append("null");
        }

        // The in-process call takes an extra window mode argument and a trailing null argument.
        if (!launchInNewProcess) {
            codeSnippet.append(", ApplicationLauncher.WindowMode.FRAME, null");
        }

        // With a callback, the closing ");" goes on its own line at the call's indentation instead
        // of after the anonymous class's brace.
        if (callbackRequired) {
            appendLine(codeSnippet, indent);
        }
        codeSnippet.append(");");

        if (invocationRequired) {
            indent--;
            appendLine(codeSnippet, indent);
            codeSnippet.append("}");
        }
        // Closes the try level. Without a try, indent goes negative here, and appendLine's clamp
        // keeps the output at column 0.
        indent--;

        appendLine(codeSnippet, indent);

        if (launchInNewProcess) {
            codeSnippet.append("} catch (IOException e) {");
            indent++;
            appendLine(codeSnippet, indent);
            codeSnippet.append("e.printStackTrace();");
            appendLine(codeSnippet, indent);
            codeSnippet.append("//TODO handle invocation failure");
            indent--;
            appendLine(codeSnippet, indent);
            codeSnippet.append("}");
        }

        appendLine(codeSnippet, indent);

        return codeSnippet.toString();
    }

    private void appendLine(StringBuilder codeSnippet, int indent) {
        // No break before the first line, so the snippet never starts with an empty line.
        if (!codeSnippet.isEmpty()) {
            codeSnippet.append('\n');
        }
        // The parameter shadows the static field of the same name, so the class name is needed to
        // reach the indentation text. Math.max turns negative levels into no indentation.
        codeSnippet.append(JavaCallPage.indent.repeat(Math.max(0, indent)));
    }

    private void appendTodo(StringBuilder codeSnippet, int indent) {
        // Only the local copy is incremented, so the caller's indent is unchanged.
        indent++;
        appendLine(codeSnippet, indent);
        codeSnippet.append("//TODO add your code here (not invoked on event dispatch thread)");
    }

    @Override
    public void showSection(String id) {
        // Ids that match no case are ignored and leave every page unrefreshed.
        switch (id) {
            case welcomeId:
                welcomeSection.refreshContent();
                break;
            case updateCheckId:
                updateCheckSection.refreshContent();
                break;
            case optionsId:
                optionsSection.refreshContent();
                break;
            case codeSnippetId:
                codeSnippetSection.refreshContent();
                break;
        }
    }
}
