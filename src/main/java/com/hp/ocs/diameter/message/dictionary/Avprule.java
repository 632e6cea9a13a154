/*
 * Element form of AvpruleType, mapped from the unqualified avprule tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Avprule extends Element, com.hp.ocs.diameter.message.dictionary.AvpruleType {


}
