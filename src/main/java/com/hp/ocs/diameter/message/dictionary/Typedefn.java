/*
 * Element form of TypedefnType, mapped from the unqualified typedefn tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Typedefn extends Element, com.hp.ocs.diameter.message.dictionary.TypedefnType {


}
