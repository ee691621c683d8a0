// Stands in for org.pkcs11.jacknji11.CK_SLOT_INFO (PKCS#11 slot description) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CK_SLOT_INFO {
    public byte[] slotDescription;
    public byte[] manufacturerID;
    public long flags;

    public boolean isFlagSet(long flag) {
        return (flags & flag) != 0;
    }
}
