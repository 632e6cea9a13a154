/*
 * Stand-in for the JAXB 1.0 binding compiler's runtime class of the same name, which the compiler
 * writes beside the generated classes and no package registry serves. Written from what the
 * generated classes of this package call.
 */
package com.hp.ocs.diameter.message.dictionary.impl.runtime;

import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

public class Util {

    /** Reports a value that could not be printed; the marshaller's event handler decides whether to go on. */
    public static void handlePrintConversionException(Object caller, Exception e, XMLSerializer serializer)
            throws SAXException {
        if (e instanceof SAXException) {
            throw (SAXException) e;
        }
        serializer.reportError(new PrintConversionEventImpl(ValidationEvent.ERROR, e.getMessage(),
                new ValidationEventLocatorImpl(caller), e));
    }
}
