/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import javax.xml.bind.JAXBException;

/** The binding's mappings: root tags to elements, interfaces to implementation classes. */
public interface GrammarInfo {

    /** A handler for a new object of the element bound to the tag, or null if the tag is not a root. */
    UnmarshallingEventHandler createUnmarshaller(String uri, String local, UnmarshallingContext context)
            throws JAXBException;

    /** The implementation class of a content interface, or null. */
    Class getDefaultImplementation(Class javaContentInterface) throws JAXBException;
}
