/*
 * Holds the runtime version string that GroupedTypeImpl.version points to.
 */
package com.hp.ocs.diameter.message.dictionary.impl;

public class JAXBVersion {

    public final static String version = "1.0.4";
}
