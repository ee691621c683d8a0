// Stands in for org.pkcs11.jacknji11.NativeProvider (the binding to a native PKCS#11 library) of the jacknji11
// library, which no registry serves.
package org.pkcs11.jacknji11;

public interface NativeProvider {
}
