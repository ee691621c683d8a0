package com.welneria.internal.xml;

import com.install4j.api.beans.ExternalFile;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * Writes an ExternalFile through the constructor that takes its path, as it was entered.
 */
public class ExternalFileDelegate extends PersistenceDelegate {
    public static final ExternalFileDelegate INSTANCE = new ExternalFileDelegate();

    @Override
    protected Expression instantiate(Object oldInstance, Encoder out) {
        return new Expression(oldInstance, ExternalFile.class, "new", new Object[]{((ExternalFile) oldInstance).getPath()});
    }
}
