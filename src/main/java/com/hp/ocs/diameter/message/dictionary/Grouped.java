/*
 * Element form of GroupedType, mapped from the unqualified grouped tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Grouped extends Element, com.hp.ocs.diameter.message.dictionary.GroupedType {


}
