/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.helpers.AbstractMarshallerImpl;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import com.sun.xml.bind.RIElement;

import org.xml.sax.SAXException;

/** Writes an element of the binding through its generated serialize methods. */
public class MarshallerImpl extends AbstractMarshallerImpl {

    public void marshal(Object obj, Result result) throws JAXBException {
        if (!(obj instanceof RIElement) || !(obj instanceof XMLSerializable)) {
            throw new MarshalException("not an element of this binding: " + obj);
        }
        TransformerHandler out;
        try {
            out = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        } catch (TransformerConfigurationException e) {
            throw new MarshalException(e);
        }
        Transformer t = out.getTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, getEncoding());
        if (isFormattedOutput()) {
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        }
        if (isFragment()) {
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        out.setResult(result);
        XMLSerializer serializer = new XMLSerializer(out, getEventHandler());
        try {
            out.startDocument();
            ((XMLSerializable) obj).serializeBody(serializer);
            out.endDocument();
        } catch (SAXException e) {
            if (e.getException() instanceof JAXBException) {
                JAXBException cause = (JAXBException) e.getException();
                throw new MarshalException(cause.getMessage(), cause.getLinkedException());
            }
            throw new MarshalException(e);
        }
    }
}
