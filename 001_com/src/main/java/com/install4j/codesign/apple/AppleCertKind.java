/*
 * Maps each kind of Apple signing certificate to the subject-name prefixes that identify it, for
 * matching X.500 subject strings and for naming the kind in error messages.
 */
package com.install4j.codesign.apple;

import java.util.Arrays;

public enum AppleCertKind {
    DEVELOPER_ID("Developer ID Application"),
    DISTRIBUTION("Apple Distribution", "3rd Party Mac Developer Application", "Mac Developer", "Apple Development"),
    THIRD_PARTY_MAC_DEVELOPER_INSTALLER("3rd Party Mac Developer Installer", "Mac Developer", "Apple Development");

    final String[] subjectNames;

    AppleCertKind(String... subjectName) {
        this.subjectNames = subjectName;
    }

    public boolean matchesCertSubject(String subjectName) {
        // Each prefix gets ": " appended, so "Mac Developer" matches "Mac Developer: X" but not
        // "3rd Party Mac Developer Installer: X".
        return Arrays.stream(subjectNames).map(s -> s + ": ").anyMatch(subjectName::contains);
    }

    public String getDisplayName() {
        if (subjectNames.length == 1) {
            return subjectNames[0];
        }
        return String.join(" or ", subjectNames);
    }
}
