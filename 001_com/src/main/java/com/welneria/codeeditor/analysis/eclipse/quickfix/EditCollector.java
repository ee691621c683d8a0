/*
 * Turns Eclipse refactoring output, either an LTK Change tree or a single TextEdit tree, into a
 * flat list of SourceEdit replacements against the snippet's full text. It then keeps only the
 * edits that start in user code and wraps them in an ErrorResult. Change trees are walked
 * depth-first: composite changes recurse, and text changes aimed at a Java element or a document
 * add their edit. Each TextEdit is replayed on a throwaway JFace Document, where a listener
 * records every replacement just before it happens, so each recorded offset refers to the document
 * as it stands at that moment.
 */
package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.analysis.RefactorResult;
import com.welneria.codeeditor.analysis.eclipse.SourceEdit;
import com.welneria.codeeditor.analysis.eclipse.TextReplacement;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;
import org.jetbrains.annotations.NotNull;

public class EditCollector {

    /**
     * Entry point for a whole refactoring change: it flattens the tree, then drops the edits
     * outside user code.
     */
    public static RefactorResult convertChange(Change change, CodeSnippet snippet) {
        List<SourceEdit> edits = collectChangeEdits(change, snippet);
        return filterEdits(edits, snippet);
    }

    /**
     * Same as convertChange, but for a bare edit tree such as one produced by a fix or operation.
     */
    public static RefactorResult convertEdit(TextEdit edit, CodeSnippet snippet) {
        List<SourceEdit> edits = collectEdits(edit, snippet);
        return filterEdits(edits, snippet);
    }

    /**
     * Filtering looks only at the start offset, so an edit that starts in user code is kept even
     * if it runs past it, and one starting outside is dropped. An empty input yields a result
     * wrapping an empty list.
     */
    public static @NotNull RefactorResult filterEdits(List<SourceEdit> edits, CodeSnippet snippet) {
        return new ErrorResult(edits.stream().filter(e -> {
            return snippet.isInUserCode(e.getStartOffset());
        }).toList());
    }

    public static @NotNull List<SourceEdit> collectChangeEdits(Change change, CodeSnippet snippet) {
        List<SourceEdit> edits = new ArrayList<>();
        // Only the root is checked here; nested composites are handled by the recursion in
        // collectCompositeChange.
        if (change instanceof CompositeChange compositeChange) {
            collectCompositeChange(compositeChange, edits, snippet);
        } else {
            collectChange(change, edits, snippet);
        }
        return edits;
    }

    private static void collectChange(Change change, List<SourceEdit> edits, CodeSnippet snippet) {
        // Non-text changes contribute nothing.
        if (change instanceof TextChange textChange) {
            collectTextChange(textChange, edits, snippet);
        }
    }

    private static void collectCompositeChange(CompositeChange change, List<SourceEdit> edits, CodeSnippet snippet) {
        // Children are visited in their declared order, so the edits keep the order of the change
        // tree.
        for (Change child : change.getChildren()) {
            if (child instanceof CompositeChange compositeChange) {
                collectCompositeChange(compositeChange, edits, snippet);
            } else {
                collectChange(child, edits, snippet);
            }
        }
    }

    private static void collectTextChange(TextChange textChange, List<SourceEdit> edits, CodeSnippet snippet) {
        Object modifiedElement = textChange.getModifiedElement();
        // A text change whose modified element is neither a Java element nor a document is skipped
        // entirely.
        if (!(modifiedElement instanceof IJavaElement || modifiedElement instanceof IDocument)) {
            return;
        }
        TextEdit edit = textChange.getEdit();
        if (edit == null) return;
        collectEdit(edits, edit, snippet);
    }

    private static void collectEdit(List<SourceEdit> edits, TextEdit edit, CodeSnippet snippet) {
        if (edit == null) return;
        edits.addAll(collectEdits(edit, snippet));
    }

    /**
     * Replays the edit tree on a copy of the snippet's full text and records each low-level
     * replacement in the order the document receives it.
     */
    public static List<SourceEdit> collectEdits(TextEdit rootEdit, CodeSnippet snippet) {
        List<SourceEdit> edits = new ArrayList<>();
        try {
            // A fresh Document is built per call, so applying the edit never touches the snippet
            // itself.
            Document doc = new Document(snippet.getFullText());
            doc.addDocumentListener(new IDocumentListener() {

                @Override
                public void documentAboutToBeChanged(DocumentEvent event) {
                    int offset = event.getOffset();
                    // The event's length is the span being replaced, and its text is the new
                    // content. For example, replacing "foo" at offset 10 with "bar" records start
                    // 10, end 13 and text "bar". A pure insertion has length 0, so its start
                    // equals its end.
                    edits.add(new TextReplacement(offset, offset + event.getLength(), event.getText(), snippet));
                }

                @Override
                public void documentChanged(DocumentEvent event) {
                    // Ignore
                }
            });
            // The edit only has to be applied for the listener to fire. Applying it to this copy
            // is how the replacements are captured.
            rootEdit.apply(doc, TextEdit.UPDATE_REGIONS);
        } catch (MalformedTreeException | BadLocationException e) {
            // On a malformed tree or bad location, the trace is printed and any edits recorded
            // before the failure are still returned.
            e.printStackTrace();
        }
        return edits;
    }
}
