package com.welneria.internal.classtree;

/**
 * Requires classes to extend or implement a given class.
 */
public interface ClassConstraint {

    enum Relation {
        EXTENDING("extending"),
        IMPLEMENTING("implementing");

        private final String label;

        Relation(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    Relation getRelation();

    /** The dotted name of the class to extend or implement. */
    String getClassName();
}
