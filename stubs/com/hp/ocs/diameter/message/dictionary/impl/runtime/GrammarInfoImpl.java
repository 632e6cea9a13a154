/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

/**
 * Keeps the ObjectFactory's maps by reference: they are still empty when this is built and are
 * filled afterwards by its static block.
 */
public class GrammarInfoImpl implements GrammarInfo {

    private final Map rootTagMap;
    private final Map defaultImplementations;
    private final Class objectFactoryClass;

    public GrammarInfoImpl(Map rootTagMap, Map defaultImplementations, Class objectFactoryClass) {
        this.rootTagMap = rootTagMap;
        this.defaultImplementations = defaultImplementations;
        this.objectFactoryClass = objectFactoryClass;
    }

    public UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context)
            throws JAXBException {
        Class element = (Class) rootTagMap.get(new QName(uri, local));
        if (element == null) {
            return null;
        }
        try {
            Object o = getDefaultImplementation(element).newInstance();
            return ((UnmarshallableObject) o).createUnmarshaller(context);
        } catch (InstantiationException e) {
            throw new JAXBException(e);
        } catch (IllegalAccessException e) {
            throw new JAXBException(e);
        }
    }

    public Class getDefaultImplementation(Class javaContentInterface) throws JAXBException {
        String name = (String) defaultImplementations.get(javaContentInterface);
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name, true, objectFactoryClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new JAXBException("implementation class " + name + " not found", e);
        }
    }
}
