/*
 * Application definition with a name, a uri and a short id, plus avp, command and typedefn lists
 * that have getters but no setters.
 */
package com.hp.ocs.diameter.message.dictionary;

import java.util.List;

public interface ApplicationType {


    List getAvp();

    List getCommand();

    List getTypedefn();

    String getName();

    void setName(String value);

    String getUri();

    void setUri(String value);

    short getId();

    void setId(short value);

}
