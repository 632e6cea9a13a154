/*
 * Element form of DictionaryType, mapped from the unqualified dictionary tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Dictionary extends Element, com.hp.ocs.diameter.message.dictionary.DictionaryType {


}
