package com.welneria.ssh.match;

/**
 * What a validated host or port field stands for; getValue selects the wording of the messages
 * ("{0,choice,0#remote host|1#socks proxy}").
 */
public enum ValidationMode {
    GENERIC(0),
    SOCKS_PROXY(1);

    private final int value;

    ValidationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
