/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import java.util.ArrayList;

import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;

import com.sun.xml.bind.JAXBObject;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Turns the generated serialize calls into SAX events: startElement, the attributes
 * (startAttribute, text, endAttribute), endAttributes, the body, endElement. All names are in no
 * namespace.
 */
public class XMLSerializer {

    private final ContentHandler out;
    private final ValidationEventHandler eventHandler;
    private final ArrayList open = new ArrayList();
    private final AttributesImpl attributes = new AttributesImpl();
    private String attributeName;
    private StringBuilder attributeValue;

    public XMLSerializer(ContentHandler out, ValidationEventHandler eventHandler) {
        this.out = out;
        this.eventHandler = eventHandler;
    }

    public void startElement(String uri, String local) throws SAXException {
        open.add(local);
        attributes.clear();
    }

    public void endNamespaceDecls() throws SAXException {
    }

    public void startAttribute(String uri, String local) throws SAXException {
        attributeName = local;
        attributeValue = new StringBuilder();
    }

    public void endAttribute() throws SAXException {
        attributes.addAttribute("", attributeName, attributeName, "CDATA", attributeValue.toString());
        attributeName = null;
    }

    public void endAttributes() throws SAXException {
        String local = (String) open.get(open.size() - 1);
        out.startElement("", local, local, attributes);
        attributes.clear();
    }

    public void endElement() throws SAXException {
        String local = (String) open.remove(open.size() - 1);
        out.endElement("", local, local);
    }

    /** An attribute value while inside an attribute, else character content. */
    public void text(String value, String fieldName) throws SAXException {
        if (value == null) {
            throw new IllegalArgumentException("field " + fieldName + " has no value");
        }
        if (attributeName != null) {
            attributeValue.append(value);
        } else {
            out.characters(value.toCharArray(), 0, value.length());
        }
    }

    public void childAsBody(JAXBObject o, String fieldName) throws SAXException {
        child(o, fieldName).serializeBody(this);
    }

    public void childAsURIs(JAXBObject o, String fieldName) throws SAXException {
        child(o, fieldName).serializeURIs(this);
    }

    public void childAsAttributes(JAXBObject o, String fieldName) throws SAXException {
        child(o, fieldName).serializeAttributes(this);
    }

    private XMLSerializable child(JAXBObject o, String fieldName) throws SAXException {
        if (o == null) {
            throw new SAXException("field " + fieldName + " has no value");
        }
        return (XMLSerializable) o;
    }

    /** Hands the event to the marshaller's event handler and stops unless it says to go on. */
    public void reportError(ValidationEvent event) throws SAXException {
        if (eventHandler == null || !eventHandler.handleEvent(event)) {
            throw new SAXException(new JAXBException(event.getMessage(), event.getLinkedException()));
        }
    }
}
