/*
 * One AVP rule: an AVP name with int minimum and maximum values.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface AvpruleType {


    int getMinimum();

    void setMinimum(int value);

    int getMaximum();

    void setMaximum(int value);

    String getName();

    void setName(String value);

}
