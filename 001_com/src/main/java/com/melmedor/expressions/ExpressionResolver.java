package com.melmedor.expressions;

import com.melmedor.config.TranslationException;
import com.melmedor.config.TransformableConfig;

/**
 * Evaluates texts with the variable references (${compiler:name}) and message references
 * (${i18n:key}) of a project.
 */
public class ExpressionResolver {
    private final TransformableConfig config;

    public ExpressionResolver(TransformableConfig config) {
        this.config = config;
    }

    /**
     * Fails when a reference is not closed.
     */
    public Expression parse(String text) throws ExpressionException {
        int start = 0;
        while ((start = text.indexOf("${", start)) >= 0) {
            int end = text.indexOf('}', start);
            if (end < 0) {
                throw new ExpressionException("Unclosed reference in " + text);
            }
            start = end + 1;
        }
        return new Expression(text);
    }

    /**
     * Replaces the variables first and then the messages.
     */
    public String evaluate(Expression expression) throws ExpressionException {
        try {
            return config.getI18n().translate(config.getPathResolver().resolve(expression.getText()));
        } catch (TranslationException e) {
            throw new ExpressionException(e.getMessage(), e);
        }
    }

    public static class Expression {
        private final String text;

        private Expression(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
