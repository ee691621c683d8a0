// Stands in for org.pkcs11.jacknji11.jna.JNA (the JNA binding to a native PKCS#11 library) of the jacknji11
// library, which no registry serves. The library is named but not loaded.
package org.pkcs11.jacknji11.jna;

import org.pkcs11.jacknji11.NativeProvider;

public class JNA implements NativeProvider {
    private final String library;

    public JNA(String library) {
        this.library = library;
    }

    public String getLibrary() {
        return library;
    }
}
