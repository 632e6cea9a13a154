package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class TestMain {
    /**
     * Usage:java TestMain xmlfilename
     */
    public static void main(String[] args) {
        try {
            // Exactly one argument is required. Any other count prints usage and returns before
            // JAXB is touched.
            if (args.length != 1) {
                System.out.println("Usage:java TestMain xmlfilename");
                return;
            }
            // The context is found by package name, so this string must follow any package rename.
            JAXBContext jc = JAXBContext.newInstance("com.hp.ocs.diameter.message.dictionary");
            //JAXBContext is a factory API that enables unmarshalling, marshalling to
            //and validation capabilities.
            // Create Unmarshaller from the JAXBContext
            jc.createUnmarshaller();
            javax.xml.bind.Marshaller m = jc.createMarshaller();
            // Turn on pretty printing of XML output
            m.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
        } catch (JAXBException jaxbe) {
            jaxbe.printStackTrace();
        }
    }

}
