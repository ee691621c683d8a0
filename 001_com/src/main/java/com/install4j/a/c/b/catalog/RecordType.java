/*
 * Kinds of catalog record, each with the numeric code written into the record's type field.
 */
package com.install4j.a.c.b.catalog;

public enum RecordType {

    FOLDER(1), FILE(2), FOLDER_THREAD(3), FILE_THREAD(4);

    private final int code;

    RecordType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
