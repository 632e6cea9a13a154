/*
 * Element form of RequestrulesType, mapped from the unqualified requestrules tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Requestrules extends Element, com.hp.ocs.diameter.message.dictionary.RequestrulesType {


}
