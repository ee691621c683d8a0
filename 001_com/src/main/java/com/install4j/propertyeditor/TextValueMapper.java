package com.install4j.propertyeditor;

/**
 * Changes the display text of an enum value, for example to append a styled hint.
 */
public interface TextValueMapper {

    /**
     * Leaves the text unchanged; the text is shown as plain text.
     */
    TextValueMapper IDENTITY = new TextValueMapper() {
        @Override
        public String transform(Object value, String text) {
            return text;
        }

        @Override
        public boolean isPassThrough() {
            return false;
        }
    };

    String transform(Object value, String text);

    /**
     * Whether the transformed text holds styled label markup.
     */
    default boolean isPassThrough() {
        return true;
    }
}
