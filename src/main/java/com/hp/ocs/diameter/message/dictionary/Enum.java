/*
 * Element form of EnumType, mapped from the unqualified enum tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Enum extends Element, com.hp.ocs.diameter.message.dictionary.EnumType {


}
