/*
 * Vendor entry that pairs a name string with an int id.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface VendorType {


    String getName();

    void setName(String value);

    int getId();

    void setId(int value);

}
