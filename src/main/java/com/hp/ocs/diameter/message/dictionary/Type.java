/*
 * Element form of TypeType, mapped from the unqualified type tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Type extends Element, com.hp.ocs.diameter.message.dictionary.TypeType {


}
