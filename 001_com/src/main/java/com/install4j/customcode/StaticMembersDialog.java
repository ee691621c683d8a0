/*
 * Script editor dialog in which the user writes static fields and methods that scripts can use
 * without an import. It holds one snippet under the empty id and shows help text with an example.
 * The input is compiled against the project's custom code in a temporary directory that is removed
 * after each attempt. showCompileError reopens the dialog with a message and keeps frame
 * auto-saving on while it is shown.
 */
package com.install4j.customcode;

import com.welneria.codeeditor.snippet.ScriptCompileException;
import com.install4j.compiler.script.StaticScriptCompiler;
import com.install4j.compiler.script.StaticScriptSource;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.FrameProvider;
import com.install4j.propertyeditor.ScriptEditorDialogBase;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class StaticMembersDialog extends ScriptEditorDialogBase {

    public StaticMembersDialog(Window owner, FrameProvider frameProvider) {
        super(owner, frameProvider);
        initEclipse(owner);
        initDialog();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // A single editor under the empty id. getAvailableIds supplies exactly that id.
        setScript(new StaticScriptSource("code.Completion").toSnippet(), null, "");
        getScriptEditor().setAvailableIds(getAvailableIds(), "Static members");
    }

    private Set<String> getAvailableIds() {
        Set<String> idList = new HashSet<>();
        idList.add("");
        return idList;
    }

    @Override
    protected void appendHelpText(List<String> ids, StringBuilder builder) {
        builder.append("Enter a number of static method and field definitions like:");
        builder.append("<br><br>");
        // The help text is HTML, so the loop's less-than sign is written as &lt; inside the pre
        // block.
        builder.append("<pre>    static int DEFAULT_PORT = 12345;\n\n    static void defineVariables(Context context, String prefix) {\n       for (int i = 0; i &lt; 10; i++) context.setVariable(prefix + i, i);\n    }</pre>");
        builder.append("<br>All definitions will be available in scripts without any import. Static state is not shared between elevated and unelevated actions.");
    }

    public void showCompileError(String message) {
        // The editor is reset first and then given the error message as its text.
        resetEditor();
        setText(message);
        MainFrame mainFrame = getFrame();
        // The finally block turns auto-saving off again even if showing the dialog throws.
        mainFrame.setAutoSaving(true);
        try {
            setVisible(true);
        } finally {
            mainFrame.setAutoSaving(false);
        }
    }

    /**
     * Compiles the static members with the custom code of the project on the class path, in a
     * temporary directory that is deleted afterwards.
     */
    @Override
    protected void compileScript(String script) throws ScriptCompileException, IOException {
        StaticScriptCompiler compiler = StaticScriptCompiler.getInstance();
        // Compiled output goes into a fresh directory with the prefix i4jstatic, which the finally
        // block deletes.
        File dir = Files.createTempDirectory("i4jstatic").toFile();
        try {
            // The steps run in this order: prepare the compiler, add the project's custom code
            // entries as resources, compile the static members into dir, then compile the source
            // model's file into the same dir, all under the empty id.
            compiler.compile();
            compiler.addResources(getFrame().getProject2().getInstallerGuiConfig().getCustomResources().collectEntries());
            compiler.compileStatic(script, dir, getSourceModel(), "");
            compiler.compileFile(getSourceModel(), dir, "");
        } finally {
            // Runs after every compile attempt, successful or not.
            compiler.setClassLoader(null);
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                // Reverse order puts children before their parents, so files are deleted before
                // their directories; File.delete cannot remove a directory that is not empty. The
                // try-with-resources closes the stream that walk opens.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

}
