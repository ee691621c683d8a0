/*
 * Collects completion candidates for an offset in a script snippet. JDT's codeComplete hands each
 * proposal to an anonymous requestor, which maps the proposal's replace range from full-source
 * offsets back to script offsets and converts it into a Reference. Templates whose trigger matches
 * the identifier before the offset are then appended. The list is sorted by rank, highest first.
 * The static APPLIED map is shared by every call: release counts each applied reference under its
 * key, and rank adds those counts to JDT's relevance.
 */
package com.welneria.codeeditor.analysis.eclipse.references;

import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.analysis.Snippet;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.CompletionRequestor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.Signature;

/**
 * Code completion: the proposals of Eclipse at an offset, and the code templates whose trigger
 * starts with the typed prefix. Proposals that were applied before rank higher.
 */
public class ReferenceFinder {
    /**
     * Use counts keyed by key(). The map is a ConcurrentHashMap, so each merge in release is
     * atomic for its key. Entries are only added or increased here, never removed.
     */
    private static final Map<String, Integer> APPLIED = new ConcurrentHashMap<>();

    private ReferenceFinder() {
    }

    /**
     * The offset is in script coordinates, and snippet.toFullOffset maps it into the generated
     * unit. With firstOnly, the result is trimmed to its best entry after sorting.
     */
    public static List<Reference> findReferences(int offset, boolean explicit, boolean firstOnly, AstSession session) throws Exception {
        CodeSnippet snippet = session.getSnippet();
        ICompilationUnit unit = session.reloadCompilationUnit();
        List<Reference> result = new ArrayList<>();
        unit.codeComplete(snippet.toFullOffset(offset), new CompletionRequestor() {
            @Override
            public void accept(CompletionProposal proposal) {
                int start = snippet.toSourceOffset(proposal.getReplaceStart(), false);
                // Proposals whose start maps to a negative script offset are dropped, so they
                // never reach the popup.
                if (start >= 0) {
                    result.add(toReference(proposal, start, snippet.toSourceOffset(proposal.getReplaceEnd(), true)));
                }
            }
        });
        // Templates are added only on an explicit request or when JDT found something, so typing
        // in a spot with no proposals yields an empty list.
        if (explicit || !result.isEmpty()) {
            addTemplates(offset, snippet.getSource(), session.getTemplates(), result);
        }
        // A relevance of 50 with two earlier uses ranks 50 + 2 * 10 = 70, which beats an unused
        // proposal of relevance 65.
        result.sort(Comparator.comparingInt(ReferenceFinder::rank).reversed());
        // The single best entry is copied out of the subList view, so the returned list does not
        // depend on result.
        return firstOnly && result.size() > 1 ? new ArrayList<>(result.subList(0, 1)) : result;
    }

    public static void release(Reference reference) {
        // The first application of a key stores 1, and each later one adds 1.
        APPLIED.merge(key(reference), 1, Integer::sum);
    }

    private static int rank(Reference reference) {
        return reference.getRelevance() + 10 * APPLIED.getOrDefault(key(reference), 0);
    }

    private static String key(Reference reference) {
        // For a method getName declared in java.lang.Class, the key reads
        // "<kind>:java.lang.Class.getName".
        return reference.getKind() + ":" + String.valueOf(reference.getQualifier()) + "." + String.valueOf(reference.getName());
    }

    private static Reference toReference(CompletionProposal proposal, int start, int end) {
        int kind = proposal.getKind();
        char[] name = proposal.getName();
        // Type and package proposals carry dot-based package names there, not signatures.
        boolean packageName = kind == CompletionProposal.TYPE_REF || kind == CompletionProposal.PACKAGE_REF;
        // Apart from packages and types, the declaration signature is in JVM form, and
        // Signature.toCharArray turns it into a readable type name.
        char[] qualifier = proposal.getDeclarationSignature() == null ? new char[0] : packageName ? proposal.getDeclarationSignature() : Signature.toCharArray(proposal.getDeclarationSignature());
        char[] detail = proposal.getSignature() == null ? new char[0] : kind == CompletionProposal.PACKAGE_REF ? proposal.getSignature() : Signature.toCharArray(proposal.getSignature());
        char[] text = proposal.getCompletion();
        char[][] parameterNames = null;
        switch (kind) {
            case CompletionProposal.TYPE_REF -> {
                // For a type, both the name and the qualifier computed above are replaced with the
                // readable type name and its qualifier part.
                char[] typeName = Signature.toCharArray(proposal.getSignature());
                name = typeName;
                qualifier = Signature.getSignatureQualifier(proposal.getSignature());
            }
            case CompletionProposal.METHOD_REF -> {
                // The popup shows a method's text and then its detail: "getName" "(String arg0) : String".
                parameterNames = proposal.findParameterNames(null);
                detail = (String.valueOf(Signature.toCharArray(proposal.getSignature(), null, parameterNames, false, false)) + " : "
                        + String.valueOf(Signature.getSimpleName(Signature.toCharArray(Signature.getReturnType(proposal.getSignature()))))).toCharArray();
                // When JDT supplies completion text, only the method name is inserted. An empty
                // completion stays empty.
                text = text.length > 0 ? name : text;
            }
            case CompletionProposal.CONSTRUCTOR_INVOCATION -> parameterNames = proposal.findParameterNames(null);
            case CompletionProposal.KEYWORD, CompletionProposal.PACKAGE_REF -> name = proposal.getCompletion();
            default -> {
            }
        }
        // The display name falls back to the completion text when the proposal has no name.
        return new Reference(kind, text, proposal.getCompletion(), name != null ? name : proposal.getCompletion(), qualifier, detail, parameterNames, start, end, proposal.getRelevance());
    }

    /**
     * Walks back from offset over identifier characters to find the typed prefix. For "x = fo"
     * with the caret after "fo", the prefix is "fo" and start is offset - 2. An empty prefix
     * matches every trigger, so each trigger of each template becomes a reference. Template
     * references replace start to offset and carry relevance 0, so they sort below proposals with
     * positive relevance unless they were applied before.
     */
    private static void addTemplates(int offset, String source, List<Snippet> templates, List<Reference> result) {
        int start = offset;
        while (start > 0 && Character.isJavaIdentifierPart(source.charAt(start - 1))) {
            start--;
        }
        String prefix = source.substring(start, offset);
        for (Snippet template : templates) {
            for (String trigger : template.getTriggers()) {
                if (trigger.startsWith(prefix)) {
                    result.add(new Reference(Reference.TEMPLATE, template.getText().toCharArray(), template.getText().toCharArray(), trigger.toCharArray(), new char[0],
                            template.getDescription().toCharArray(), null, start, offset, 0));
                }
            }
        }
    }
}
