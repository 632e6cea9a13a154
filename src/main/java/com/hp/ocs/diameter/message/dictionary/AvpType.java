/*
 * AVP definition with a name, an int code and vendor id, and string flags for mandatory, protected
 * and may-encrypt, plus a description, a type, an enum list and a grouped rule set.
 */
package com.hp.ocs.diameter.message.dictionary;

import java.util.List;

public interface AvpType {


    TypeType getType();

    void setType(TypeType value);

    int getVendorId();

    void setVendorId(int value);

    String getMayEncrypt();

    void setMayEncrypt(String value);

    String getDescription();

    void setDescription(String value);

    String getProtected();

    void setProtected(String value);

    /**
     * No setter exists, so the returned list is the only handle for enum entries.
     */
    List getEnum();

    int getCode();

    void setCode(int value);

    GroupedType getGrouped();

    void setGrouped(GroupedType value);

    String getMandatory();

    void setMandatory(String value);

    String getName();

    void setName(String value);

}
