/*
 * Element form of AvpType, mapped from the unqualified avp tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Avp extends Element, com.hp.ocs.diameter.message.dictionary.AvpType {


}
