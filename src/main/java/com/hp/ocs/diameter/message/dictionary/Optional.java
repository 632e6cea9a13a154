/*
 * Element form of OptionalType, mapped from the unqualified optional tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Optional extends Element, com.hp.ocs.diameter.message.dictionary.OptionalType {


}
