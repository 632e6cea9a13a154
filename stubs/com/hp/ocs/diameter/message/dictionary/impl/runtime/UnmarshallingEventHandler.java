/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One state machine of the unmarshaller. The context hands every SAX event to the handler on top
 * of its stack; attribute values arrive as enterAttribute, text, leaveAttribute.
 */
public interface UnmarshallingEventHandler {

    /** The object this handler fills. */
    Object owner();

    void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException;

    void leaveElement(String uri, String local, String qname) throws SAXException;

    void enterAttribute(String uri, String local, String qname) throws SAXException;

    void leaveAttribute(String uri, String local, String qname) throws SAXException;

    void text(String s) throws SAXException;

    /** Called on the parent when a handler it spawned is popped; nextState is the state it gave at spawn time. */
    void leaveChild(int nextState) throws SAXException;
}
