/*
 * Turns the compiler problems recorded for an AstSession into ImportCandidate objects the editor
 * can show. collectProblems reads the session's problem requestor and wraps each IProblem in a
 * ProblemAdapter, which forwards the message, id, arguments and severity and feeds the problem's
 * source positions to SnippetRange.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.compiler.IProblem;

/**
 * Collect Java compiler errors and warnings.
 */
public class ProblemCollector {

    /**
     * Get problems from AST
     *
     * @return array of problems that exist in source
     * @throws Exception if there is an issue accessing the AST or CU
     */
    static List<ImportCandidate> collectProblems(AstSession session) throws Exception {
        // Called only for its effect on the session before the problem requestor is read; the
        // returned unit is not used.
        session.getCompilationUnit();
        List<IProblem> problems = session.getAstState().getProblemRequestor().getProblems();
        // No problems gives the shared immutable empty list, so callers can't add to that result.
        if (problems.isEmpty()) {
            return Collections.emptyList();
        }
        List<ImportCandidate> result = new ArrayList<>(problems.size());
        for (IProblem p : problems) {
            ProblemAdapter scriptProblem = new ProblemAdapter(p, session.getSnippet());
            // Problems whose start offset is negative are dropped, so the result can be shorter
            // than the requestor's list.
            if (scriptProblem.getStartOffset() > -1) {
                result.add(scriptProblem);
            }
        }
        return result;
    }

    /**
     * Holds information for a compiler error or warning
     */
    private static class ProblemAdapter extends SnippetRange implements ImportCandidate {

        /**
         * SnippetRange gets the snippet here and the raw positions through getSourceStart and
         * getSourceEnd below.
         */
        ProblemAdapter(IProblem problem, CodeSnippet codeSnippet) {
            super(codeSnippet);
            this.problem = problem;
        }

        @Override
        public String[] getArguments() {
            return problem.getArguments();
        }

        @Override
        public int getId() {
            return problem.getID();
        }

        @Override
        public String getMessage() {
            return problem.getMessage();
        }

        @Override
        protected int getSourceStart() {
            return problem.getSourceStart();
        }

        @Override
        protected int getSourceEnd() {
            return problem.getSourceEnd();
        }

        @Override
        public boolean isError() {
            return problem.isError();
        }

        @Override
        public boolean isWarning() {
            return problem.isWarning();
        }

        @Override
        public String toString() {
            return problem.toString();
        }


        /**
         * Set once in the constructor; every getter above delegates to it.
         */
        private IProblem problem;
    }
}
