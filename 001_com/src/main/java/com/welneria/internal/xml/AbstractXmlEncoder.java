package com.welneria.internal.xml;

import com.welneria.internal.persist.ElementTransformer;
import com.welneria.internal.persist.TransformMode;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Writes an object with java.beans.XMLEncoder and hands back the "java" root element of the
 * result, rewritten by an ElementTransformer unless the mode is NONE. Subclasses register
 * persistence delegates in configureEncoder.
 */
public abstract class AbstractXmlEncoder implements ExceptionListener {
    private final TransformMode mode;

    protected AbstractXmlEncoder(TransformMode mode) {
        this.mode = mode;
    }

    public Element encode(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread thread = Thread.currentThread();
        ClassLoader contextClassLoader = thread.getContextClassLoader();
        // XMLEncoder looks up the classes of the written beans through the context class loader.
        thread.setContextClassLoader(getClassLoader());
        try (XMLEncoder encoder = new XMLEncoder(out, StandardCharsets.UTF_8.name(), true, 0)) {
            encoder.setExceptionListener(this);
            configureEncoder(encoder);
            encoder.writeObject(object);
        } finally {
            thread.setContextClassLoader(contextClassLoader);
        }
        try {
            Document document = new SAXBuilder().build(new ByteArrayInputStream(out.toByteArray()));
            Element root = document.getRootElement();
            if (mode != TransformMode.NONE) {
                new ElementTransformer(mode).processChildren(root);
            }
            return root.detach();
        } catch (JDOMException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected void configureEncoder(XMLEncoder encoder) {
    }

    protected ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }

    @Override
    public void exceptionThrown(Exception e) {
        e.printStackTrace();
    }
}
