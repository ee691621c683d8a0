/*
 * Serves as a shared abstract base over KeyValidator and adds no members.
 */
package com.melmedor.license;

import com.welneria.internal.license.KeyValidator;

public abstract class LicenseCheckBase extends KeyValidator {
}
