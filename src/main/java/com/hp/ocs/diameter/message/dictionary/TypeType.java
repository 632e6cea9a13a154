/*
 * Holds a single type name string, which AvpType uses for its type.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface TypeType {


    String getTypeName();

    void setTypeName(String value);

}
