/*
 * Each test starts the Eclipse bridge with the temporary folder and target/install4j, takes the
 * CodeAssistant from EclipseBridge.getInstance, and stops the bridge in finally, so it stops even
 * when an assertion fails. script() wraps a script body in a class Script with a method run whose
 * parameter list the test chooses. The assistant therefore works on a full class while the tests
 * pass only the body. Two tests set i4jruntime.jar as the library so that a
 * com.install4j.api.context.Context parameter can be used in the script.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.CodeAssistant;
import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.analysis.ElementInfo;
import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.script.EditorAnnotation;
import com.welneria.codeeditor.snippet.CodeSnippet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The script editor's analysis, run in the Eclipse runtime that the installation folder's
 * lib/eclipse holds, as the editor starts it.
 */
class ScriptAnalysisTest {

    /**
     * The work folder handed to startEclipse as its first argument, new for each test.
     */
    @TempDir
    Path dir;

    /** The editor's script wrapper is part of the IDE; this one wraps the script in a method. */
    private static CodeSnippet script(String source) {
        // With no parameters, the wrapped method is run().
        return script(source, "");
    }

    /**
     * The anonymous CodeSnippet has no imports and an empty preamble and wrapper start.
     * getInsertion opens public class Script and a method run with the given parameter list,
     * declared to throw Exception, and getEpilogue closes both braces. Example: with parameters
     * "int x" the method is run(int x) and the source becomes its body.
     */
    private static CodeSnippet script(String source, String parameters) {
        CodeSnippet snippet = new CodeSnippet() {
            @Override
            public List<String> getImports() {
                return List.of();
            }

            @Override
            protected String getPreamble() {
                return "";
            }

            @Override
            protected String getInsertion() {
                return "\npublic class Script {\npublic Object run(" + parameters + ") throws Exception {\n";
            }

            @Override
            protected String getWrapperStart() {
                return "";
            }

            @Override
            protected String getEpilogue() {
                return "\n}\n}\n";
            }
        };
        snippet.setSource(source);
        return snippet;
    }

    @Test
    void scriptErrorsAreShownAndCorrectScriptShowsNone() throws Exception {
        EclipseBridge.startEclipse(dir.toFile(), new File("target/install4j"), List.of(), List.of());
        try {
            CodeAssistant assistant = EclipseBridge.getInstance();
            assertNotNull(assistant);
            // "1 +" lacks its right operand, so the list must hold a problem whose text contains
            // "Syntax error"; the text is matched through toString.
            List<ImportCandidate> problems = assistant.getProblems(script("int sum = 1 +;\nreturn sum;"));
            assertFalse(problems.isEmpty());
            assertTrue(problems.toString().contains("Syntax error"), problems.toString());
            // A correct script gives an empty list, not null.
            assertEquals(List.of(), assistant.getProblems(script("int sum = 1 + 2;\nreturn sum;")));
            // Assigning the int result of 1 + 2 to a String must be reported as a type mismatch.
            problems = assistant.getProblems(script("String sum = 1 + 2;\nreturn sum;"));
            assertTrue(problems.toString().contains("Type mismatch"), problems.toString());
        } finally {
            EclipseBridge.stop();
        }
    }

    @Test
    void theRuntimeLibraryMarksAnUnknownContextMethod() throws Exception {
        EclipseBridge.startEclipse(dir.toFile(), new File("target/install4j"), List.of(), List.of());
        try {
            CodeAssistant assistant = EclipseBridge.getInstance();
            // The script editor's library, as ScriptEditorDialogBase hands it on.
            assistant.setLibrariesAndFormatter(List.of(new EditorAnnotation(new File("target/install4j/resource/modular/i4jruntime.jar"), null)), null, null);
            String context = "com.install4j.api.context.Context context";
            // Context has getBooleanVariable, so the correct call gives no problem; the misspelled
            // getBooleanVariab must be named in a problem.
            assertEquals(List.of(), assistant.getProblems(script("return context.getBooleanVariable(\"x\");", context)));
            List<ImportCandidate> problems = assistant.getProblems(script("return context.getBooleanVariab(\"x\");", context));
            assertTrue(problems.toString().contains("getBooleanVariab"), problems.toString());
        } finally {
            EclipseBridge.stop();
        }
    }

    @Test
    void completionShowsMethodSignatureAndNoPrivateMember() throws Exception {
        EclipseBridge.startEclipse(dir.toFile(), new File("target/install4j"), List.of(), List.of());
        try {
            CodeAssistant assistant = EclipseBridge.getInstance();
            assistant.setLibrariesAndFormatter(List.of(new EditorAnnotation(new File("target/install4j/resource/modular/i4jruntime.jar"), null)), null, null);
            String context = "com.install4j.api.context.Context context";
            // 20 is the length of "return context.getBo", so the caret sits right after the typed
            // prefix.
            List<Reference> references = assistant.findReferences(script("return context.getBo", context), 20, false);
            // The popup joins a method's text and detail; choosing it inserts the call.
            assertEquals(List.of("getBooleanVariable(String arg0) : boolean -> getBooleanVariable()"),
                    references.stream().map(r -> String.valueOf(r.getText()) + String.valueOf(r.getDetail()) + " -> " + String.valueOf(r.getCompletion())).toList());
            // "context.wa" has length 10, and the caret is at its end. The only three proposals
            // are Object's three wait overloads, so nothing else starting with "wa" may be
            // offered.
            references = assistant.findReferences(script("context.wa", context), 10, false);
            assertEquals(List.of("wait", "wait", "wait"), references.stream().map(r -> String.valueOf(r.getName())).toList());
            // The parameter hints inside the call's parentheses read the same way.
            ElementInfo hints = assistant.resolveElement(script("return context.getBooleanVariable(\"x\");", context), 34);
            assertEquals(List.of("getBooleanVariable(String arg0) : boolean"),
                    hints.getOverloads().stream().map(e -> String.valueOf(e.getReference().getText()) + String.valueOf(e.getReference().getDetail())).toList());
        } finally {
            EclipseBridge.stop();
        }
    }

    @Test
    void typeMismatchHasQuickFixThatCasts() throws Exception {
        EclipseBridge.startEclipse(dir.toFile(), new File("target/install4j"), List.of(), List.of());
        try {
            CodeAssistant assistant = EclipseBridge.getInstance();
            CodeSnippet snippet = script("Object value = \"a\";\nString text = value;\nreturn text;");
            // Fixes are asked for all problems the snippet has. The cast is found by its display
            // name among whatever other proposals come back, and the whole list is shown if it is
            // absent.
            List<CorrectionProposal> fixes = assistant.getQuickFixes(snippet, assistant.getProblems(snippet), 0);
            CorrectionProposal fix = fixes.stream().filter(p -> p.getDisplayName().equals("Add cast to 'String'"))
                    .findFirst().orElseThrow(() -> new AssertionError(fixes));
            // The cast fix must contain an edit whose replacement text is "(String) value";
            // otherwise the edit list is printed.
            assertTrue(fix.getResult().getEdits().stream().anyMatch(e -> e.getReplacementText().equals("(String) value")),
                    fix.getResult().getEdits().toString());
        } finally {
            EclipseBridge.stop();
        }
    }
}
