/*
 * Element form of RequiredType, mapped from the unqualified required tag.
 */
package com.hp.ocs.diameter.message.dictionary;

import javax.xml.bind.Element;

public interface Required extends Element, com.hp.ocs.diameter.message.dictionary.RequiredType {


}
