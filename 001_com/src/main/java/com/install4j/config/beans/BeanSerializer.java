package com.install4j.config.beans;

import com.install4j.config.actions.BeanXmlEncoder;
import com.welneria.internal.persist.ElementTransformer;
import com.welneria.internal.persist.TransformMode;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes the properties of a bean as java.beans.XMLEncoder XML and reads them back with the class
 * loader of the project's custom code.
 */
public class BeanSerializer {
    private final BeanConfig<?> beanConfig;
    private final boolean markClassesForDecode;

    public BeanSerializer(BeanConfig<?> beanConfig, boolean markClassesForDecode) {
        this.beanConfig = beanConfig;
        this.markClassesForDecode = markClassesForDecode;
    }

    /**
     * The result is the detached "java" root element of the encoded XML.
     */
    public Element serialize(Object bean) {
        return new BeanXmlEncoder(beanConfig, markClassesForDecode).encode(bean);
    }

    /**
     * Reads the object of a "java" element. Decoding errors are reported like encoding errors.
     */
    public Object deserialize(Element javaElement) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The element is kept as written; the decoder reads a restored copy.
        Element decodable = javaElement.clone();
        new ElementTransformer(TransformMode.FULL).restoreChildren(decodable);
        new XMLOutputter(Format.getRawFormat()).output(decodable, out);
        ClassLoader classLoader = beanConfig.getClassLoader();
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(out.toByteArray()), null, e -> {
            if (BeanConfig.FAIL_ON_ERROR) {
                throw new RuntimeException("Deserialization error for bean class " + beanConfig.getBeanClassName(), e);
            }
            System.err.println("Deserialization error for bean class " + beanConfig.getBeanClassName() + ":");
            e.printStackTrace();
        }, classLoader)) {
            return decoder.readObject();
        }
    }
}
