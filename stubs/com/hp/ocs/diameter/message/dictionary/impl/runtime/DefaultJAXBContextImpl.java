/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

/**
 * The binding's context. ObjectFactory builds it on its grammarInfo; ContextFactory_1_0_1 (named in
 * the package's jaxb.properties) builds it with (contextPath, classLoader), which finds the
 * grammarInfo of contextPath's ObjectFactory.
 */
public class DefaultJAXBContextImpl extends JAXBContext {

    private final GrammarInfo grammar;

    public DefaultJAXBContextImpl(GrammarInfo grammar) {
        this.grammar = grammar;
    }

    public DefaultJAXBContextImpl(String contextPath, ClassLoader classLoader) throws JAXBException {
        this(grammarOf(contextPath, classLoader));
    }

    private static GrammarInfo grammarOf(String contextPath, ClassLoader classLoader) throws JAXBException {
        try {
            Class factory = Class.forName(contextPath.trim() + ".ObjectFactory", true, classLoader);
            return (GrammarInfo) factory.getField("grammarInfo").get(null);
        } catch (Exception e) {
            throw new JAXBException("no binding found for " + contextPath, e);
        }
    }

    public Unmarshaller createUnmarshaller() throws JAXBException {
        return new UnmarshallerImpl(grammar);
    }

    public Marshaller createMarshaller() throws JAXBException {
        return new MarshallerImpl();
    }

    public Validator createValidator() throws JAXBException {
        throw new JAXBException("validation is not available: this binding carries no schema");
    }

    /** A new object of the implementation class bound to the content interface. */
    public Object newInstance(Class javaContentInterface) throws JAXBException {
        Class impl = grammar.getDefaultImplementation(javaContentInterface);
        if (impl == null) {
            throw new JAXBException(javaContentInterface.getName() + " is not a content interface of this binding");
        }
        try {
            return impl.newInstance();
        } catch (Exception e) {
            throw new JAXBException(e);
        }
    }

    public Object getProperty(String name) throws PropertyException {
        throw new PropertyException(name);
    }

    public void setProperty(String name, Object value) throws PropertyException {
        throw new PropertyException(name, value);
    }
}
