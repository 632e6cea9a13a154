/*
 * One enumerated value that pairs a name string with an int code.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface EnumType {


    int getCode();

    void setCode(int value);

    String getName();

    void setName(String value);

}
