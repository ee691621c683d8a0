package com.install4j.msi;

/**
 * A string can't be written in the code page of the MSI database.
 */
public class UnencodableException extends Exception {
    public UnencodableException() {
        super("string not encodable in the database code page");
    }
}
