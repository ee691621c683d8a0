/*
 * Numbers the special slots of a code directory; getValue is the slot number CodeDirectory uses to
 * place each digest.
 */
package com.install4j.codesign.apple.blob;

public enum SlotType {
    INFO(1),
    REQUIERMENTS(2),
    RESOURCE_DIR(3),
    APPLICATION(4),
    ENTITLEMENTS(5),
    REP_SPECIFIC(6),
    ENTITLEMENTS_DER(7);

    private final int value;

    SlotType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
