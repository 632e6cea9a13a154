/*
 * Type definition with three strings: a type name, a parent type name and a description.
 */
package com.hp.ocs.diameter.message.dictionary;

public interface TypedefnType {


    String getDescription();

    void setDescription(String value);

    String getTypeName();

    void setTypeName(String value);

    String getTypeParent();

    void setTypeParent(String value);

}
