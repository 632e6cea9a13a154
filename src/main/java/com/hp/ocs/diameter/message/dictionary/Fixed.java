/*
 * Element form of FixedType, mapped from the unqualified fixed tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Fixed extends Element, com.hp.ocs.diameter.message.dictionary.FixedType {


}
