/*
 * Declares how a JAXB-bound runtime object writes its namespace URIs, attributes and body content
 * through a shared XMLSerializer, reporting failures as SAXException.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

public interface XMLSerializable extends JAXBObject {


    public void serializeBody(XMLSerializer w) throws SAXException;

    public void serializeAttributes(XMLSerializer w) throws SAXException;
    
    public void serializeURIs(XMLSerializer w) throws SAXException;

}
