/*
 * Exposes a boolean setting that demands a 64-bit VM; DEFAULT_REQUIRE_64BIT_VM is false.
 */
package com.install4j.config.platform;

public interface Require64BitVmHolder {
    boolean DEFAULT_REQUIRE_64BIT_VM = false;
    String REQUIRE_64BIT_VM = "require64BitVm";

    boolean isRequire64BitVm();

    void setRequire64BitVm(boolean require64BitVm);
}
