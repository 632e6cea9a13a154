/*
 * Top-level dictionary with a byte protocol value, one base application, and lists of applications
 * and vendors.
 */
package com.hp.ocs.diameter.message.dictionary;

import java.util.List;

public interface DictionaryType {


    ApplicationType getBase();

    void setBase(ApplicationType value);

    byte getProtocol();

    void setProtocol(byte value);

    List getApplication();

    List getVendor();

}
