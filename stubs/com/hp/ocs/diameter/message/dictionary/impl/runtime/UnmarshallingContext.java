/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * What a handler sees of the unmarshaller: the attributes of the open elements (pulled by name, the
 * top frame only) and the stack of handlers.
 */
public interface UnmarshallingContext {

    /** Opens a frame holding the attributes of the element just entered. */
    void pushAttributes(Attributes atts, boolean collectText);

    void popAttributes();

    /** Index of a not yet used attribute of the top frame, or -1. */
    int getAttribute(String uri, String local);

    /** Marks the attribute used and returns its value. */
    String eatAttribute(int idx) throws SAXException;

    /** Marks the attribute used and sends it to the current handler as enterAttribute, text, leaveAttribute. */
    void consumeAttribute(int idx) throws SAXException;

    UnmarshallingEventHandler getCurrentHandler();

    /** Makes handler current; memento is handed back to the parent through leaveChild when it is popped. */
    void pushContentHandler(UnmarshallingEventHandler handler, int memento);

    void popContentHandler() throws SAXException;

    Locator getLocator();
}
